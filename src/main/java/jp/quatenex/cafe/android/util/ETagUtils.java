package jp.quatenex.cafe.android.util;

import java.util.HashMap;
import java.util.Set;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.api.model.ETagModel;
import jp.quatenex.cafe.android.api.request.AbstractUrlRequest;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;

/**
 * Helpers that drop cached ETags from ETagModel, so the next request for a matching URL gets new
 * data from the server.
 */
public class ETagUtils {

    private static BeanContainer container = BeanContainerImpl.instance();

    /**
     * <pre>
     * ETagModel에 저장된 해시맵에서 요청한 url(받아온 ETag)을 지움으로써,
     * 이후에 새로운 요청이 있을 시, 서버에서 새로운 데이터를 return 받도록 유도한다.
     * </pre>
     * 
     * @param urlFormat	기본 URL이 채워질 URL 포맷
     * @param cursor	URL 뒤에 붙는 커서
     */
    public static void removeETag(String urlFormat, String cursor) {
        // A blank format returns at once and leaves the cache untouched.
        if (NaverCafeStringUtils.isBlank(urlFormat)) {
            return;
        }
        ETagModel eTagModel = container.getNullableBean(ETagModel.class);
        
        if (eTagModel != null) {
            // Walks a copy of the map because removing keys while iterating the map's own key set
            // would throw ConcurrentModificationException.
            @SuppressWarnings("unchecked")
			HashMap<String, String> cloneEtag = (HashMap<String, String>) eTagModel.etag.clone();
            Set<String> etags = cloneEtag.keySet();
            
            for (String etag : etags) {
            	// Matching is by substring, so one call can drop several entries whose URL
            	// contains the formatted base URL plus cursor.
            	if (etag.contains((String.format(urlFormat, ConstFields.buildPhase.getBaseURL()) + cursor))) {
            		(eTagModel.etag).remove(etag);
            	}
            }
        }
    }
    
    /**
     * <pre>
     * 특정 request에 대한 etag값을 강제로 초기화 시킨다.
     * </pre>
     */
    public static void removeETagByRequestModel(AbstractUrlRequest request) {
    	// If no ETagModel bean exists there is nothing to clear.
    	ETagModel eTagModel = container.getNullableBean(ETagModel.class);
    	if (eTagModel != null) {
    		@SuppressWarnings("unchecked")
    		HashMap<String, String> cloneEtag = (HashMap<String, String>) eTagModel.etag.clone();
    		Set<String> etags = cloneEtag.keySet();
    		for (String etag : etags) {
    			if (etag.contains(request.toUrlString())) {
    				(eTagModel.etag).remove(etag);
    			}
    		}
    	}
    }

}
