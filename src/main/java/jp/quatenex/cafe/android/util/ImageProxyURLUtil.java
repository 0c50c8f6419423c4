/*
 * Builds image proxy URLs by appending a slash and a thumbnail postfix taken from a Resize or Crop
 * constant. Both public overloads lead into formatUrl.
 */
package jp.quatenex.cafe.android.util;

public class ImageProxyURLUtil {
    
	private static final String IMAGE_PROXY_URL_FORMAT = "%s/%s";
    
    public static String makeURL(String url, ThumbnailType.Resize mode) {
        return formatUrl(url, mode.getPostfix());
    }
    
    public static String makeURL(String url, ThumbnailType.Crop mode) {
        return formatUrl(url, mode.getPostfix());
    }
    
    private static String formatUrl(String url, String postfix) {
        if (!"".equals(url) && url != null) {
            return String.format(IMAGE_PROXY_URL_FORMAT, url, postfix);
        }
        return "";
    }
    
    public static class ThumbnailType {
        
        private ThumbnailType() {
        }
        
        /**
         * Being private, it is implemented only by the two enums below: Resize postfixes start
         * with r. and Crop postfixes with c.
         */
        private interface Mode {
            String getPostfix();
        }
        
        public enum Resize implements Mode{
            
        	_120x120("r.120x120"), 
        	_140x140("r.140x140"), 
        	_160x160("r.160x160"), 
        	_120x90("r.120x90"), 
        	_200x0("r.200x0"), 
        	_592x0("r.592x0"), 
        	_300x0("r.300x0"),
        	_580x170("r.580x170"),
        	_580x252("r.580x252");
        	
        	private String postfix;
        	
        	private Resize(String postfix) {
        		this.postfix = postfix;
        	}
        
        	@Override
        	public String getPostfix() {
        		return this.postfix;
        	}
        }

        
        public enum Crop implements Mode {
            
        	_120x120("c.120x120"), 
        	_55x55("c.55x55"), 
        	_190x190("c.190x190"), 
        	_95x95("c.95x95"), 
        	_112x112("c.112x112"), 
        	_140x140("c.140x140"),
        	_58x58("c.58x58");
        	
        	private final String postfix;
        	
        	private Crop(String postfix) {
        		this.postfix = postfix;
        	}
        	
			@Override
			public String getPostfix() {
				return this.postfix;
			}
        }

    }

}
