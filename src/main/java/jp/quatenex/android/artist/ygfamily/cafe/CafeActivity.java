/*
 * Customizes the library's post detail screen using the colon-separated parameter string carried
 * in the launching intent. The title bar shows either a drawable or bold text chosen from those
 * parameters. Tapping the board name produces an intent retargeted to the cafe list action, with
 * the parameters rewritten for the tapped board. Login results for one request code are forwarded
 * to the login service.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.login.LoginService;
import jp.quatenex.cafe.android.activity.post.PostDetailActivity;
import jp.quatenex.cafe.android.api.model.board.BoardModel;

public class CafeActivity extends PostDetailActivity {

    @Override
    protected View getTitleDescriptionView() {
        
        ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.cafe_titlebar_description, null);

        View titleDescription = layout;

        String params = Utility.getParameters(getIntent(), false);
        
        // Without parameters the inflated layout is discarded and the superclass's own title view
        // is returned instead.
        if (params != null) {
            boolean isTextTitle = CafeUtil.isTextTitle(this, params);
            String title = CafeUtil.getTitle(params);
            
            // Image titles use the title text as the name of a drawable resource, looked up
            // through ImageUtil; text titles are wrapped in bold HTML before display.
            if (!isTextTitle) {
                ImageView titleImage = (ImageView) layout.findViewById(R.id.image_title);
                int resId = ImageUtil.getDrawableResourceId(this, title);
                titleImage.setImageResource(resId);
                titleImage.setVisibility(View.VISIBLE);
            }
            else {
                TextView textTitle = (TextView) layout.findViewById(R.id.text_title);                   
                textTitle.setText(Html.fromHtml("<b>" + title + "</b>"));
                textTitle.setVisibility(View.VISIBLE);
            }
        }
        else {
            titleDescription = super.getTitleDescriptionView();
        }

        return titleDescription;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
	
    @Override
    public void onPause() {
        super.onPause();        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 1010 is forwarded to the login service, and only after the superclass
        // has handled the result.
        if (requestCode == 1010) {
            LoginService.getInstance().loginActivityResult(1, resultCode, data, this);            
        }
    }
    

    @Override
    protected Intent createOnClickBoardNameIntent(BoardModel currentBoard) {
        
        Intent intent = super.createOnClickBoardNameIntent(currentBoard);
        
        String params =  Utility.getParameters(getIntent(), false);

        if(params != null) {
            // Clearing the component makes the intent resolve by the action taken from params, not
            // by the class the superclass chose. A mode with no action keeps the component.
            String action = CafeUtil.getCafeListAction(params);
            if (action != null) {
                intent.setComponent(null);
                intent.setAction(action);
            }
        }
        
        // Both the retargeted intent and the untouched one get the rewritten parameters and the
        // message-mode flag.
        return setParameters(intent, currentBoard);
    }
    
  
    /**
     * Returns null for a null intent; otherwise copies the current parameters into it. When a
     * board is given, the first two colon-separated fields become its id and name, e.g.
     * "-1:Title:x" with board 5 named Notice gives "5:Notice:x". With fewer than two fields they
     * stay as they are. Message mode also sets msgBoardMode.
     */
    private Intent setParameters(Intent overrideIntent,  BoardModel currentBoard) {
        
        if (overrideIntent == null) {
            return null;
        }
        
        Intent intent = overrideIntent;
        
        String params = Utility.getParameters(getIntent(), false);
        
        if (params != null) {
            if (currentBoard != null) {
                // String.split drops trailing empty fields, so "a:b:" is rejoined as "a:b".
                String[] paramArray = params.split(":");

                if (paramArray != null && paramArray.length >= 2) {
                    paramArray[0] = String.valueOf(currentBoard.getId()); 
                    paramArray[1] = currentBoard.getName(); 
                }
                
                params = StringUtility.join(paramArray, ":");
            }  
            
            Utility.setParameters(intent, params);   
            
            CafeUtil.CafeMode type = CafeUtil.getCafeMode(params);
            
            if (CafeUtil.CafeMode.CAFE_MODE_MESSAGE.equals(type)) {
                intent.putExtra("msgBoardMode", true);
            }
        }
        
        return intent;
    }
}
