package com.tapfortap.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class MRAIDController {
	/**
	 * Tag passed to every TapForTapLog call in this class.
	 */
	private static final String LOG_TAG = "MRAIDController";
	Activity activity;
	
	private Dialog currentDialog;
	/**
	 * Banner whose WebView was last expanded, resized or set up; closeBanner puts the WebView back
	 * into it.
	 */
	Banner currentBanner;
	/**
	 * Black overlay that playVideo adds while the video activity starts; ClearCallReceiver removes
	 * it.
	 */
	LinearLayout videoBackground;
	
	/**
	 * MRAID state as sent to the page: "loading" until setupMRAID, then "default", "expanded" or
	 * "resized". closeBanner does nothing while it is "default".
	 */
	public String state = "loading";
	/**
	 * Compared against "inline" and "interstitial": only inline ads expand or resize, and only
	 * interstitials close through the back button.
	 */
	public String placementType = "";
	/**
	 * Set by a WithURL expand and cleared by close.
	 */
	public boolean twoStageExpanded;
	
	private FrameLayout container;
	/**
	 * WebView currently being driven; every JavaScript reply is loaded into it.
	 */
	private WebView currentWebview;
	/**
	 * Close button last placed by positionCloseButton; it is recreated on each call and detached
	 * by removeCloseButton or closeBanner.
	 */
	private ImageView closeButton;
	
	/**
	 * While true, positionCloseButton adds no button because the ad draws its own. close resets
	 * it.
	 */
	private boolean useCustomClose;
	/**
	 * Orientation the activity requested before the first lock; unlockOrientation restores it.
	 */
	private int previousOrientation;
	/**
	 * Tells lockOrientation whether previousOrientation already holds the app's own value, and
	 * tells unlockOrientation whether there is anything to restore.
	 */
	private boolean orientationLocked;
	
	public MRAIDController(Activity activity, String placementType) {
		this.activity = activity;
		this.placementType = placementType;
	}

	/**
	 * One receiver instance is reused, so each playVideo registration is matched by the unregister
	 * inside onReceive.
	 */
	private ClearCallReceiver clearCallReceiver = new ClearCallReceiver();
	
	/**
	 * Resets custom-close and two-stage flags and restores orientation before leaving, so the next
	 * ad starts from defaults.
	 */
	public void close() {
		useCustomClose = false;
		twoStageExpanded = false;
		
		unlockOrientation();
		// An interstitial fills its own activity, so pressing back ends it. Inline ads instead
		// move their WebView out of the dialog and back into the banner.
		if(placementType.equals("interstitial")) {
			// close an interstitial
			activity.onBackPressed();
		}
		else {
			closeBanner();
		}
	}
	
	/**
	 * Reverses expandBanner and resizeBanner: it detaches the WebView from the dialog, removes the
	 * close button, restores full-size layout and re-adds the banner's ad view and WebView. It
	 * then tells the page it is back to "default" at the banner's position and size in dp.
	 */
	public void closeBanner() {
		TapForTapLog.d(LOG_TAG, "closing from expanded/resized banner");
		// The state check makes a second call a no-op, for example when both the close button and
		// the dialog's dismiss listener reach here.
		if(!state.equals("default")){
			currentDialog.dismiss();
			// The ad view is saved before removeAllViews so it can be added back beneath the
			// WebView.
			BannerAd new_view = (BannerAd) currentBanner.getCurrentView();
			currentBanner.removeAllViews();

			// Change the state of MRAID to Default now that we have dismissed the dialog
			String cmd;
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = activity.getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			
			if(container != null && container.getParent() != null) {
				((ViewGroup)container.getParent()).removeView(container);
			}
			
			((ViewGroup)currentWebview.getParent()).removeView(currentWebview);
			// The close button was added inside the WebView by positionCloseButton; removing it
			// here stops it from showing over the default banner.
			currentWebview.removeView(closeButton);
			
			// Undoes the fixed pixel size given for the dialog, so the WebView fills the banner
			// again.
			FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			currentWebview.setLayoutParams(l);
			
			// Order matters: the ad view goes in first and the WebView second, so the WebView is
			// drawn on top.
			currentBanner.addView(new_view);
			currentBanner.addView(currentWebview);
			
			state = "default";
			cmd = "javascript:mraid._setState('" + state + "');";
			// Values are divided by density so the page gets dp. For example, a banner 640 px wide
			// at density 2 reports a width of 320.
			cmd += "mraid._currentX = " + currentBanner.getX()/metrics.density + ";";
			cmd += "mraid._currentY = " + currentBanner.getY()/metrics.density + ";";
			cmd += "mraid._currentWidth = " + currentBanner.getWidth()/metrics.density + ";";
			cmd += "mraid._currentHeight = " + currentBanner.getHeight()/metrics.density + ";";
			cmd += "mraid._sendSizeChangeEvent(" +
					currentBanner.getWidth()/metrics.density + "," +
					currentBanner.getHeight()/metrics.density + ");";			
			currentWebview.loadUrl(cmd);
			// Once the WebView is back in the banner, the banner shows its next ad.
			currentBanner.showNewAd();
		}
	}
	
	// A dialog left from an earlier expand or resize goes without closing the banner.
	private void dismissCurrentDialog() {
		if(currentDialog != null) {
			currentDialog.setOnDismissListener(null);
			currentDialog.dismiss();
		}
	}
	
	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW. Used for ad links and for mailto:,
	 * tel: and sms: URIs.
	 */
	public void open(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
	
	/**
	 * A forceOrientation other than "none" locks to that orientation. Otherwise
	 * allowOrientationChange=false locks the current rotation. When neither applies, nothing
	 * changes.
	 */
	public void setOrientationProperties(JSONObject props) {
		try {
			if(!props.optString("forceOrientation", "none").equals("none"))
				lockOrientation(props.getString("forceOrientation"));
			else if(props.has("allowOrientationChange") && props.getBoolean("allowOrientationChange") != true)
				lockOrientation();
		} catch (JSONException e) {
			// A key that is present but has the wrong type lands here and is reported to the page
			// as an 'expand' error.
			e.printStackTrace();
			String cmd = "javascript:mraid._sendErrorEvent('expand', 'Invalid orientationProperties parameters');";
			currentWebview.loadUrl(cmd);
		}
	}
	
	/**
	 * Moves the ad's WebView out of its banner into a full-screen dialog sized to the display,
	 * adds a top-right close button, tells the page it is "expanded" at 0,0 with screen size in
	 * dp, and locks the current rotation.
	 */
	public void expandBanner(Banner b, WebView webview) {
		TapForTapLog.d(LOG_TAG, "expanding banner");
		
		String cmd;
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);	
		
		// Utils.getDisplaySize gives pixels; the page values below divide by density to get dp.
		Point sized = Utils.getDisplaySize(display);
		float screenWidth = sized.x;
		float screenHeight = sized.y;
			
		currentBanner = b;
		currentWebview = webview;
		
		// A View can have only one parent, so the WebView is detached before addContentView.
		if(currentWebview != null && currentWebview.getParent() != null) {
			((ViewGroup)currentWebview.getParent()).removeView(currentWebview);
		}
		currentBanner.removeView(currentWebview);
		
		// Any dialog from an earlier expand or resize is closed first, so only one exists at a
		// time.
		dismissCurrentDialog();
		currentDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		currentDialog.setContentView(R.layout.webview_modal);
		// Dismissing the dialog in any way, such as back or rotation, brings the banner back
		// through closeBanner.
		currentDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				TapForTapLog.d("DialogOnDismissListener", "Dialog was dismissed, probably because of rotation.");
				closeBanner();
			}
			});
		
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams((int)screenWidth, (int)screenHeight);
		currentDialog.addContentView(currentWebview, l);
		currentDialog.show();
		
		// The button is placed after show(), so closeRegion's getWidth reflects the WebView's
		// current layout when the X offset is computed.
		positionCloseButton("top-right", currentWebview, true, new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		
		state = "expanded";
		cmd = "javascript:mraid._currentX = 0;";
		cmd += "mraid._currentY = 0;";
		cmd += "mraid._currentWidth = " + screenWidth/metrics.density + ";";
		cmd += "mraid._currentHeight = " + screenHeight/metrics.density + ";";
		cmd += "mraid._setState('" + state + "');";
		cmd += "mraid._sendSizeChangeEvent(" +
				screenWidth/metrics.density + "," +
				screenHeight/metrics.density + ");";
		currentWebview.loadUrl(cmd);
		currentWebview.requestFocus(View.FOCUS_DOWN);
		// Taps request focus so the WebView keeps input focus inside the dialog. Returning false
		// lets the WebView still handle the touch itself.
		currentWebview.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event){
	        	switch (event.getAction()){
	            	case MotionEvent.ACTION_DOWN:
	            	case MotionEvent.ACTION_UP:
	                    if(!v.hasFocus()){
	                    	v.requestFocus();
	                    }
	                    break;
	        	}
	            return false;
	        }
	    });
		
		// Rotation would dismiss the dialog and close the ad, so the orientation is held until
		// close.
		lockOrientation();
	}

	/**
	 * Moves the WebView into a non-full-screen dialog at the banner position plus the requested
	 * offsets, all in dp. Unless allowOffscreen is true, it clamps the position into the visible
	 * frame, then sends the new state, position and size to the page.
	 */
	public void resizeBanner(Banner b, WebView webview, JSONObject props) 
	{
		TapForTapLog.d(LOG_TAG, "resizing banner");
		
		// instantiate needed variables
		currentBanner = b;
		currentWebview = webview;
		Rect viewRectangle = new Rect();
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		boolean allowOffscreen = false;
		String customClose = "top-right";	
		
		int offsetX = 0;
		int offsetY = 0;
		int width = 0;
		int height = 0;
		
		if(currentWebview != null && currentWebview.getParent() != null) {
			((ViewGroup)currentWebview.getParent()).removeView(currentWebview);
		}
		currentBanner.removeView(currentWebview);
		
		// get the viewRectangle that means the part of the screen that the app is currently using
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(viewRectangle);
		
		// get the dimensions of the available view part of the screen
		float viewHeight = viewRectangle.height() / metrics.density;  
		float viewWidth = viewRectangle.width() / metrics.density;
			
		// get the location of the Webview in the current app in DP
		float webViewX = (currentBanner.getX()/metrics.density);
		// Banner position in px converted to dp, so it can be added to the dp offsets from the
		// page.
		float webViewY = (currentBanner.getY()/metrics.density);
		
		// The following resize variables are required, they will have the coordinates of the
		// resized ad
		try {
			// All four values are required; if any is missing or not an int, an error is sent and
			// nothing moves. A null props from unparsable JSON throws instead, and handleCommands'
			// catch takes it.
			offsetX = props.getInt("offsetX");
			offsetY = props.getInt("offsetY");
			width = props.getInt("width");
			height = props.getInt("height");
		} catch (JSONException e) {
			// Send error back to JS
			e.printStackTrace();
			String cmd = "javascript:mraid._sendErrorEvent('resize', 'Invalid resize parameters');";
			currentWebview.loadUrl(cmd);
			return;
		}
		
		// allowOffscreen means the dialog can "fly" out of the AdView
		// closePosition defines where the closebutton will be
		try { allowOffscreen = props.getBoolean("allowOffscreen"); } catch (JSONException e) {}
		// Both keys are optional; a missing one keeps the default of false or "top-right".
		try { customClose = props.getString("customClosePosition"); } catch (JSONException e) {}
		
		//calcualte the absolute coordinates of the resized ad
		int x = offsetX + (int) webViewX;
		// Example: banner at y=50 dp with offsetY=-20 gives y=30.
		int y = offsetY + (int) webViewY;
		// cmd collects any offscreen errors first; the state update is appended to it later.
		String cmd = "javascript:";
		
		if(!allowOffscreen) {
			if(x < 0) {
				x = 0;
			}
			
			// Shifts the ad left so its right edge meets the screen edge. With viewWidth 360,
			// x=300 and width 100, x becomes 260.
			if((x + width) > viewWidth) {
				x = (int) viewWidth - width;
			}
			
			// An ad wider than the screen is centred instead, and an error is reported. Width 400
			// on 360 gives x = -(40/2) = -20.
			if(width > viewWidth) {
				x = 0 - (int)((width-viewWidth)/2.0F);
				// This replaces "javascript:" with a full command that carries the prefix itself,
				// so the height error below can be appended to it.
				cmd = "javascript:mraid._sendErrorEvent('resize', 'allowOffscreen is set to false, but the ad can\\'t fit onscreen.');";
			}
			
			if(y < 0) {
				y = 0; 	
			}
			
			if((y + height) > viewHeight) {
				y = (int) viewHeight - height;
			}
			
			if(height > viewHeight) {
				y = 0 - (int)((height-viewHeight)/2.0F);
				cmd += "mraid._sendErrorEvent('resize', 'allowOffscreen is set to false, but the ad can\\'t fit onscreen.');";
			}
		}		
		
		dismissCurrentDialog();
		// The theme has no title bar but is not full screen, so the window can be sized and placed
		// below.
		currentDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
		currentDialog.setContentView(R.layout.webview_modal);
		currentDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				TapForTapLog.d("DialogOnDismissListener", "Dialog was dismissed, probably because of rotation.");
				closeBanner();
			}
			});
		
		WindowManager.LayoutParams wmlp = currentDialog.getWindow().getAttributes();
		// The x and y values in dp are turned back into pixels for the window; so are width and
		// height below.
		wmlp.x = (int) (x * metrics.density);
		wmlp.y = (int) (y * metrics.density);
		wmlp.height = (int) (height * metrics.density);
		wmlp.width = (int) (width * metrics.density);
		// The content is given the same pixel size as the window so the WebView exactly fills it.
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams((int)(width * metrics.density), (int)(height * metrics.density));
		currentDialog.addContentView(currentWebview, l);
		currentDialog.show();		
		
		positionCloseButton(customClose, currentWebview, true, new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		
		// The page receives the clamped position in dp, not the one it asked for.
		state = "resized";
		cmd += "mraid._currentX = " + x + ";";
		cmd += "mraid._currentY = " + y + ";";
		cmd += "mraid._currentWidth = " + width + ";";
		cmd += "mraid._currentHeight = " + height + ";";
		cmd += "mraid._setState('" + state + "');";
		cmd += "mraid._sendSizeChangeEvent(" + width + "," + height + ");";
		
		// Checks whether the close button, taken relative to the resized ad and converted to dp,
		// lies fully inside the visible frame. If any edge is outside, an error is appended to the
		// same command.
		if(closeButton != null && !((closeButton.getX()/metrics.density)+x >= 0 && (closeButton.getX()/metrics.density) + 
				x + (closeButton.getWidth()/metrics.density) <= viewWidth && 
				(closeButton.getY()/metrics.density) + (currentWebview.getY()/metrics.density) >= 0 && 
				(closeButton.getY()/metrics.density) + (currentWebview.getY()/metrics.density) + 
				(closeButton.getHeight()/metrics.density) <= viewHeight)) {
			
			cmd += "mraid._sendErrorEvent('resize', 'Close region is not fully visible on screen');";
		}
		currentWebview.loadUrl(cmd);
		currentWebview.requestFocus(View.FOCUS_DOWN);
		
		currentWebview.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event){
	            switch (event.getAction()){
	            	case MotionEvent.ACTION_DOWN:
	            	case MotionEvent.ACTION_UP:
	                    if(!v.hasFocus()){
	                    	v.requestFocus();
	                    }
	                    break;
	            }
	            return false;
	        }
	    });
		
		// Like expand, orientation is held so rotation does not dismiss the dialog.
		lockOrientation();
	}
	
	/**
	 * Builds a fresh 50 dp transparent ImageView button, places it inside closeRegion at the named
	 * position, and adds it on top. When the ad uses a custom close it does nothing.
	 */
	public void positionCloseButton(String position, ViewGroup closeRegion, boolean showButtonGraphic, View.OnClickListener clickHandler) {
		TapForTapLog.d(LOG_TAG, "positioning closeButton");
		
		if(!useCustomClose) {
			// The region is usually the ad WebView, which then becomes currentWebview so later
			// replies go to it.
			if(closeRegion instanceof WebView) {
				currentWebview = (WebView) closeRegion;
			}
			
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = activity.getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			
			// Any earlier button is detached first, so repeated calls never leave two buttons.
			if(closeButton != null && closeButton.getParent() != null) {
				((ViewGroup)closeButton.getParent()).removeView(closeButton);
			}
			
			closeButton = new ImageView(activity);
			
			// The button is always 50 dp square, whether or not it shows the image; it stays
			// tappable even when invisible.
			LayoutParams s = new LayoutParams((int)(50*metrics.density), (int)(50*metrics.density));
			closeButton.setLayoutParams(s);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setOnClickListener(clickHandler);
			
			if(showButtonGraphic) {
				closeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_button));
				// 10 dp of top and right padding pulls the image in from the corner inside the 50
				// dp square.
				closeButton.setPadding(0, (int)(10*metrics.density), (int)(10*metrics.density), 0);
			}
			else {
				closeButton.setImageDrawable(null);
			}
			
			// An empty position is placed like "top-right". Any name not listed below leaves the
			// button at 0,0.
			if(position.equals("")) {
				closeButton.setY(0);
				// Example: region 720 px wide at density 2 gives x = 720 - 100 = 620.
				int width = closeRegion.getWidth() - (int)(50*metrics.density);
				closeButton.setX(width);
			}
			else {
				if(position.equals("top-left")){
					closeButton.setY(0);
					closeButton.setX(0);
				}
				if(position.equals("top-right")) {
					closeButton.setY(0);
					int width = closeRegion.getWidth() - (int)(50*metrics.density);
					closeButton.setX(width);				
				}
				if(position.equals("center")) {
					// Centres the button: a 400 px high region at density 2 gives y = 200 - 50 =
					// 150.
					int height = closeRegion.getHeight()/2 - ((int)(50*metrics.density))/2;
					int width = closeRegion.getWidth()/2 - ((int)(50*metrics.density))/2;
					closeButton.setY(height);
					closeButton.setX(width);
				}
				if(position.equals("bottom-left")) {
					int height = closeRegion.getHeight() - (int)(50*metrics.density);
					closeButton.setY(height);
					closeButton.setX(0);
				}
				if(position.equals("bottom-right")) {
					int height = closeRegion.getHeight() - (int)(50*metrics.density);
					int width = closeRegion.getWidth() - (int)(50*metrics.density);
					closeButton.setY(height);
					closeButton.setX(width);
				}
				if(position.equals("top-center")) {
					closeButton.setY(0);
					int width = closeRegion.getWidth()/2 - ((int)(50*metrics.density))/2;
					closeButton.setX(width);
				}
				if(position.equals("bottom-center")) {
					int height = closeRegion.getHeight() - (int)(50*metrics.density);
					int width = closeRegion.getWidth()/2 - ((int)(50*metrics.density))/2;
					closeButton.setY(height);
					closeButton.setX(width);
				}
			}

			TapForTapLog.d(LOG_TAG, "closeButton coordinates: X:" + closeButton.getX() + " Y:" + closeButton.getY());
			TapForTapLog.d(LOG_TAG, "view dimensions: Width:" + closeRegion.getWidth() + " Height:" + 
					closeRegion.getHeight() + " X:" + closeRegion.getX() + " Y:" + closeRegion.getY());
			// bringChildToFront keeps the button above the WebView's own content views.
			closeRegion.addView(closeButton);
			closeRegion.bringChildToFront(closeButton);
			
			// Invalidating and relayouting both the region and its parent makes the new child show
			// without waiting for another layout pass.
			if(closeRegion.getParent() != null) {
				((ViewGroup)closeRegion.getParent()).invalidate();
				((ViewGroup)closeRegion.getParent()).requestLayout();
			}
			closeRegion.invalidate();
			closeRegion.requestLayout();
		}
	}

	/**
	 * If a button is attached, it is removed. If not, the custom-close flag is set so that the
	 * next positionCloseButton call adds none.
	 */
	public void removeCloseButton() {
		TapForTapLog.d(LOG_TAG, "removing closeButton");
		if(closeButton != null && closeButton.getParent() != null){
			((ViewGroup)closeButton.getParent()).removeView(closeButton);
		}
		else {
			useCustomClose = true;
		}
	}
	
	/**
	 * Returns true when the URL is an MRAID call or a mailto:, tel: or sms: link that was acted
	 * on. Any exception inside a branch is printed and also counts as handled. Unknown URLs return
	 * false.
	 */
	public boolean handleCommands(String url, WebView webview, Banner b) {
		TapForTapLog.d(LOG_TAG, "handling MRAID call: " + url);
		boolean handled = false;
		
		try {
			if(url.startsWith("tapfortap://mraid/expand")) {
				// Group 1 picks one-part or two-part expand; group 2 is the URL to load in the
				// two-part case.
				Pattern p = Pattern.compile("tapfortap:\\/\\/mraid\\/expand\\/(WithoutURL|WithURL)\\/?(.*)");
				Matcher m = p.matcher(url);
				// A URL that fails the pattern only logs here; the m.group call then throws, and
				// the outer catch marks it handled.
				if(m.matches() == false) {
					TapForTapLog.e(LOG_TAG, "RegEx not matched! Pattern: " + p.pattern());
				}
				if(m.group(1).equals("WithoutURL")) {
					// Non-inline placements still report the call as handled, but their layout is
					// left as it is.
					if(placementType.equals("inline")) {
						expandBanner(b, webview);
					}
					handled = true;
				}
				else if(m.group(1).equals("WithURL")) {
					twoStageExpanded = true;
					// In two-part expand, the new URL is loaded into the same WebView before it is
					// moved into the dialog.
					webview.loadUrl(m.group(2));
					if(placementType.equals("inline")) {
						expandBanner(b, webview);
					}
					handled = true;
				}
			}
			else if(url.startsWith("tapfortap://mraid/resize/")) {
				// Everything after the prefix is URL-encoded JSON with the resize properties.
				String json = url.replace("tapfortap://mraid/resize/", "");
				try {
					json = URLDecoder.decode(json, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JSONObject resizeProperties = null;
				try {
					resizeProperties = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Interstitials ignore resize but still mark it handled.
				if(placementType.equals("inline"))
					resizeBanner(b, webview, resizeProperties);
				handled = true;
			}
			else if(url.startsWith("tapfortap://mraid/close")) {
				close();
				handled = true;
			}
			else if(url.startsWith("tapfortap://mraid/open/")) {
				// The rest of the URL after the prefix is the target, passed on without decoding.
				url = url.replace("tapfortap://mraid/open/", "");
				open(url);
				handled = true;
			}
			else if (url.startsWith("mailto:")) {
				open(url);
				handled = true;
			}
			else if (url.startsWith("tel:")) {
				open(url);
				handled = true;
			}
			else if (url.startsWith("sms:")) {
				open(url);
				handled = true;
			}
			else if(url.startsWith("tapfortap://mraid/playVideo/")) {
				url = url.replace("tapfortap://mraid/playVideo/", "");
				playVideo(url);
				handled = true;
			}
			else if(url.startsWith("tapfortap://mraid/storePicture/")) {
				url = url.replace("tapfortap://mraid/storePicture/", "");
				// The toast shows only after the file is written. Failures are just printed.
				storePicture(url, new DownloadImageListener() {
					public void downloadSuccessful() {
						Toast.makeText(activity, activity.getResources().getString(R.string.save_picture_confirmation_toast), Toast.LENGTH_SHORT).show();
					}
					
					public void downloadFailed(Exception e) {
						e.printStackTrace();
					}
				});
				handled = true;
			}
			else if(url.startsWith("tapfortap://mraid/createCalendarEvent/")) {
				url = url.replace("tapfortap://mraid/createCalendarEvent/", "");
				// Parse errors, or a pair without '=', are printed, and the call still counts as
				// handled.
				try { createCalendarEvent(url); } catch(Exception e) { e.printStackTrace(); }
				
				handled = true;
			}
			else if(url.startsWith("tapfortap://mraid/useCustomClose/")) {
			    // Any suffix other than "true" turns custom close off again.
			    useCustomClose = url.startsWith("tapfortap://mraid/useCustomClose/true");
				if(useCustomClose)
					removeCloseButton();
				handled = true;
			}
			else if(url.startsWith("tapfortap://mraid/setOrientationProperties/")) {
				String orientationProps = "";
				String json = url.replace("tapfortap://mraid/setOrientationProperties/", "");
				try {
					orientationProps = URLDecoder.decode(json, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JSONObject properties = null;
				try {
					properties = new JSONObject(orientationProps);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If decoding or parsing failed, properties stays null or holds the raw text's
				// parse failure. The call then throws into the outer catch.
				setOrientationProperties(properties);
				handled = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Marks the call handled even after a failure, so the WebView does not try to load the
			// custom URL as a page.
			handled = true;
		}
		
    	return handled;
	}
	
	/**
	 * Keeps whatever banner was set before, because a null banner is ignored below.
	 */
	public void setupMRAID(WebView webView) {
		setupMRAID(webView, null);
	}
	
	/**
	 * Sends the page its screen size, current and default size, position, expand properties,
	 * placement type and feature flags in one command. It then sets state "default" and fires the
	 * ready event, so the page sees complete values when ready arrives.
	 */
	public void setupMRAID(final WebView webView, Banner b) {
		if(webView.getUrl() != null) {
			TapForTapLog.d(LOG_TAG, "setting up mraid. WebView URL:" + webView.getUrl().toString());
		}
		currentWebview = webView;
		
		if(b != null)
			currentBanner = b;

		String command;
		
		// get display information to set own screen properties
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		
		Point sized = Utils.getDisplaySize(display);
		// Screen size in dp, for example 1080 px at density 3 gives 360.
		float screenWidth = sized.x / metrics.density;
		float screenHeight = sized.y / metrics.density;
		
		// Set screen size for webView
		command = "javascript:mraid._screensizeWidth = " + screenWidth + ";";
		command += "mraid._screensizeHeight = " + screenHeight + ";";
		
		// Register Current Size Properties
		TapForTapLog.d(LOG_TAG, "WebView Height: " + webView.getHeight() + " Width: " + webView.getWidth());
		// A WebView that has not been laid out yet reports 0 by 0. When a banner is known, its
		// size is used instead.
		if((webView.getHeight() != 0 && webView.getWidth() != 0) || currentBanner == null) {
			command += "mraid._currentWidth = " + webView.getWidth()/metrics.density + ";";
			command += "mraid._currentHeight = " + webView.getHeight()/metrics.density + ";";
			command += "mraid._defaultWidth = " + webView.getWidth()/metrics.density + ";";
			command += "mraid._defaultHeight = " + webView.getHeight()/metrics.density + ";";
		
		}
		else {
			TapForTapLog.d(LOG_TAG, "webView doesn't have a height or width when trying to setup MRAID.");
			// Resizes the WebView to the banner's size on the UI thread. The size values below are
			// computed now, from the banner, without waiting for that layout.
			Banner.activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					ViewGroup.LayoutParams lp = webView.getLayoutParams();
					lp.height = currentBanner.getHeight();
					lp.width = currentBanner.getWidth();			
					webView.requestLayout();
				}
			});
			
			command += "mraid._currentWidth = " + currentBanner.getWidth()/metrics.density + ";";
			command += "mraid._currentHeight = " + currentBanner.getHeight()/metrics.density + ";";
			command += "mraid._defaultWidth = " + currentBanner.getWidth()/metrics.density + ";";
			command += "mraid._defaultHeight = " + currentBanner.getHeight()/metrics.density + ";";
		}
		command += "mraid._currentX = " + webView.getX()/metrics.density + ";";
		command += "mraid._currentY = " + webView.getY()/metrics.density + ";";
	
		// Give JS the ability to set properties
		command += "mraid._expandProperties = {width: " + screenWidth + ", height: " + screenHeight + ", useCustomClose: false, isModal: true};";
		// Tells the page whether it is "inline" or "interstitial", which decides how it handles
		// expand and close.
		command += String.format("mraid._placementType = '%s';", placementType);
		
		// Devices without telephony tell the page not to offer tel: or sms: links.
		if(!activity.getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			command += "mraid._supports_tel = false;";
			command += "mraid._supports_sms = false;";
		}
		
		// createCalendarEvent only acts on API 14 and above, so the page is told calendar support
		// matches that.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			command += "mraid._supports_calendar = true;";
		else
			command += "mraid._supports_calendar = false;";
		
		// Set MRAID state to Default
		state = "default";
		// Removing body margin and padding makes the ad content line up with the WebView edges.
		command += "document.body.style.margin = '0px';";
		command += "document.body.style.padding = '0px';";
		command += "mraid._setState('" + state + "');";
		command += "mraid._isViewable = true;";
		command += "mraid._sendReadyEvent();";
		
		TapForTapLog.d(LOG_TAG, "MRAID Command: " + command);
		currentWebview.loadUrl(command);
	}
	
	/**
	 * Pins the activity to its current physical rotation, so a later rotation does not rebuild it
	 * while an ad is expanded or resized.
	 */
	private void lockOrientation() {
		TapForTapLog.d(LOG_TAG, "Locking orientation.");
		// A lock over a lock keeps the app's own orientation to restore.
		if(!orientationLocked)
			previousOrientation = activity.getRequestedOrientation();
		orientationLocked = true;
		int newOrientation;		
		
		WindowManager manager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
		// Example: a phone held sideways at ROTATION_90 gets SCREEN_ORIENTATION_LANDSCAPE.
		// ROTATION_270 falls to the default, reverse landscape.
		switch (manager.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default :
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		activity.setRequestedOrientation(newOrientation);
	}
	
	/**
	 * Locks to the orientation named by the page. "portrait", "portait" and "landscape" map
	 * directly; any other name locks the current rotation through the no-argument overload.
	 */
	public void lockOrientation(String newOrientation) {
		TapForTapLog.d(LOG_TAG, "Locking orientation: " + newOrientation );
		// The no-argument overload called below skips its own save because the flag is already
		// true, so the app's orientation is still the one kept.
		if(!orientationLocked)
			previousOrientation = activity.getRequestedOrientation();
		orientationLocked = true;
		
		switch( newOrientation ) {
			case "portait":
			case "portrait":
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case "landscape":
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case "none":
				lockOrientation();
				break;
			default :
				lockOrientation();
		}
	}
	
	/**
	 * Calling it with no lock held does nothing, so close can call it every time.
	 */
	public void unlockOrientation() {
		TapForTapLog.d(LOG_TAG, "Unlocking orientation.");
		
		if(orientationLocked) {
			activity.setRequestedOrientation(previousOrientation);
			orientationLocked = false;
		}
	}
	
	public String getState() {
		return this.state;
	}
	
	/**
	 * Covers the activity's first content view with a black layer and a spinner, then starts
	 * VideoAdActivity with the URL. The layer stays until a broadcast with action package +
	 * ".clearVideoBackground" reaches clearCallReceiver.
	 */
	public void playVideo(String url){
	     ViewGroup rootView = (ViewGroup)activity.findViewById(android.R.id.content);
	     // The overlay goes into the first child of the content root, not the root itself, and is
	     // added last so it draws on top.
	     ViewGroup mLayout = (ViewGroup)rootView.getChildAt(0);

	     videoBackground = new LinearLayout(activity);
	     RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	     params.addRule(RelativeLayout.CENTER_IN_PARENT);
	     videoBackground.setLayoutParams(params);
	     videoBackground.setBackgroundColor(activity.getResources().getColor(R.color.black_background));
	     videoBackground.setGravity(Gravity.CENTER);
	     
	     ProgressBar progress = new ProgressBar(activity);
	     android.widget.LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	     progress.setLayoutParams(progressParams);
	     videoBackground.addView(progress);
	     
	     mLayout.addView(videoBackground);

	     IntentFilter filter = new IntentFilter();
	     filter.addAction(IdInfo.getPackageName() + ".clearVideoBackground");
	     // Registered before the activity starts, so the clear broadcast cannot arrive unheard.
	     // The receiver unregisters itself after one use.
	     activity.registerReceiver(clearCallReceiver, filter);
			
		 Intent intent = new Intent(activity, VideoAdActivity.class);
		 intent.putExtra("url", url);
		 activity.startActivity(intent);
	}
	/**
	 * Asks the user first. Only the positive button starts the download; the negative button just
	 * closes the dialog.
	 */
	public void storePicture(final String url, final DownloadImageListener listener) {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.save_picture_permission_title)
			.setMessage(R.string.save_picture_permission_message)
			.setPositiveButton(R.string.save_picture_permission_positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new DownloadImageTask(url, listener).execute();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.save_picture_permission_negative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();																						
					}
			})
			.show();
		}
	
	/**
	 * Turns "key=value&key=value" text into an ACTION_INSERT intent for the calendar app. Below
	 * API 14 it does nothing. Any Throwable, checked or not, is rethrown to the caller unchanged.
	 */
	public void createCalendarEvent(String url) {
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				HashMap<String,String> parameters = new HashMap<String,String>();
				// Values are not URL-decoded here. A repeated key keeps its last value.
				for(String parameter: url.split("[&]")) {
					String[] settingArray = parameter.split("[=]");
					try {
						// For "a=b=c", only "a" and "b" are kept. A pair with no '=' has no index
						// 1 and is turned into a plain Exception.
						parameters.put(settingArray[0], settingArray[1]);
					}
					catch (ArrayIndexOutOfBoundsException e) {
						throw new Exception();
					}
				}
			
				Date startDate = null;
				Date endDate = null;
				// Parses times with a zone offset, such as "+0100". A parse failure throws
				// ParseException, which is rethrown below.
				SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZZZZZ");  
				parser.setTimeZone(TimeZone.getDefault());
				
				if(parameters.get("start") != null) {
					String sStart = parameters.get("start");
					startDate = parser.parse(sStart);
				}
				if(parameters.get("end") != null) {
					String sEnd = parameters.get("end");
					endDate = parser.parse(sEnd);
				}
				
				Intent calendarIntent = new Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI);
				if(parameters.get("start") != null) {
					calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime()); 
				}
				if(parameters.get("end") != null) {
					calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
					// The end time goes in both as the insert extra and as DTEND.
					calendarIntent.putExtra(Events.DTEND, endDate.getTime());
				}
				if(parameters.get("description") != null) {
					// The page's "description" becomes the event title and its "summary" becomes
					// the event description.
					calendarIntent.putExtra(Events.TITLE, parameters.get("description"));
				}
				if(parameters.get("summary") != null) {
					calendarIntent.putExtra(Events.DESCRIPTION, parameters.get("summary"));
				}
				if(parameters.get("location") != null) {
					calendarIntent.putExtra(Events.EVENT_LOCATION, parameters.get("location"));
				}
				// Only "opaque" (busy) and "transparent" (free) set availability; other values are
				// ignored.
				if(parameters.get("transparency") != null) {
					String transparency = parameters.get("transparency");
					if(transparency.equals("opaque")) 
						calendarIntent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
					if(transparency.equals("transparent")) 
						calendarIntent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_FREE);
				}
				// Recurrence is only looked at when a frequency is given. getRecurrenceSetting
				// still adds nothing unless a day, month or start key is also present.
				if(parameters.get("recurrence.frequency") != null) {
					calendarIntent = getRecurrenceSetting(calendarIntent, parameters);
				}
			
				calendarIntent.putExtra(Events.EVENT_TIMEZONE ,  TimeZone.getDefault().getID());
				activity.startActivity(calendarIntent);
			}
		} catch (Throwable t) {
			// The throw keyword here only satisfies the compiler, since sneakyThrow never returns
			// normally.
			throw sneakyThrow(t);
		}
	}
	
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is erased, so the cast checks nothing at run time. At the call site T is inferred as
		// RuntimeException, so the compiler asks for no throws clause.
		throw (T) t;
	}
	
	/**
	 * Builds an RRULE-style string from the recurrence keys and stores it as Events.RRULE. For
	 * example, frequency "weekly" with daysInWeek "[1,3]" gives "FREQ=WEEKLY;BYDAY=MO,WE". The
	 * intent is returned unchanged when no detail key is present.
	 */
	private Intent getRecurrenceSetting(Intent calendarIntent,
			HashMap<String, String> parameters) throws ParseException {
		if(parameters.get("recurrence.daysInMonth") != null ||
			parameters.get("recurrence.daysInWeek") != null ||
			parameters.get("recurrence.daysInYear") != null ||
			parameters.get("recurrence.monthsInYear") != null ||
			parameters.get("recurrence.start") != null) {
			
			HashMap<Integer,String> weekMapping = new HashMap<Integer,String>();
			weekMapping.put(Calendar.SUNDAY, "SU");
			weekMapping.put(Calendar.MONDAY, "MO");
			weekMapping.put(Calendar.TUESDAY, "TU");
			weekMapping.put(Calendar.WEDNESDAY, "WE");
			weekMapping.put(Calendar.THURSDAY, "TH");
			weekMapping.put(Calendar.FRIDAY, "FR");
			weekMapping.put(Calendar.SATURDAY, "SA");
			
			String recurrenceRule = "";
			// A frequency other than the four listed adds no FREQ part. A null frequency would
			// throw in the switch, but createCalendarEvent only calls here with it set.
			switch(parameters.get("recurrence.frequency")) {
				case "daily":
					recurrenceRule += "FREQ=DAILY;";
					break;
				case "weekly":
					recurrenceRule += "FREQ=WEEKLY;";
					break;
				case "monthly":
					recurrenceRule += "FREQ=MONTHLY;";
					break;
				case "yearly":
					recurrenceRule += "FREQ=YEARLY;";
					break;			
			}
			
			List<Integer> ints = new ArrayList<Integer>();
			if(parameters.get("recurrence.daysInWeek") != null) {
				ints = getDays(parameters.get("recurrence.daysInWeek"));
				
				String rDays = "";
				// Page day 1 plus one gives Calendar.MONDAY, which maps to "MO". Entries are
				// joined with commas and have no trailing comma.
				for(int i = 0; i < ints.size(); i++ ) {
					// days run from 0 (Sunday) to 6, Calendar's from SUNDAY (1) to SATURDAY (7)
					rDays += weekMapping.get(ints.get(i) + 1);
					if(i != ints.size()-1) {
						rDays += ",";
					}
				}
				recurrenceRule += "BYDAY=" + rDays + ";";
			}
			
			ints = new ArrayList<Integer>();
			if(parameters.get("recurrence.daysInMonth") != null) {
				ints = getDays(parameters.get("recurrence.daysInMonth"));
				
				String rDays = "";
				for(int i = 0; i < ints.size(); i++ ) {
					rDays += ints.get(i);
					if(i != ints.size()-1) {
						rDays += ",";
					}
				}
				// Month days are copied as numbers, so "[1,15]" becomes "BYMONTHDAY=1,15;".
				recurrenceRule += "BYMONTHDAY=" + rDays + ";";
			}
			
			ints = new ArrayList<Integer>();
			if(parameters.get("recurrence.daysInYear") != null) {
				ints = getDays(parameters.get("recurrence.daysInYear"));
				
				String rDays = "";
				for(int i = 0; i < ints.size(); i++ ) {
					rDays += ints.get(i);
					if(i != ints.size()-1) {
						rDays += ",";
					}
				}
				recurrenceRule += "BYYEARDAY=" + rDays + ";";
			}
			
			ints = new ArrayList<Integer>();
			if(parameters.get("recurrence.monthsInYear") != null) {
				ints = getDays(parameters.get("recurrence.monthsInYear"));
				
				String rDays = "";
				for(int i = 0; i < ints.size(); i++ ) {
					rDays += ints.get(i);
					if(i != ints.size()-1) {
						rDays += ",";
					}
				}
				recurrenceRule += "BYMONTH=" + rDays + ";";
			}

			// The event end also ends the recurrence. It is written in UTC basic format with a
			// trailing 'Z', as the UNTIL form expects.
			if(parameters.get("end") != null) {
				 SimpleDateFormat  parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZZZZZ");  
				 parser.setTimeZone(TimeZone.getDefault());
				 Date endDate = parser.parse(parameters.get("end"));
				 SimpleDateFormat until = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
				 until.setTimeZone(TimeZone.getTimeZone("UTC"));
				 recurrenceRule += "UNTIL=" + until.format(endDate) + ";";
			}
			
			// Each part ends with ';', so the last one is trimmed to leave separators only between
			// parts.
			if(recurrenceRule.endsWith(";")) {
				recurrenceRule = recurrenceRule.substring(0, recurrenceRule.length()-1);
			}
			
			Log.i(LOG_TAG , "recurrenceRule: " + recurrenceRule);
			calendarIntent.putExtra(Events.RRULE, recurrenceRule);
		}
		return calendarIntent;
	}
	
	/**
	 * Reads a list like "[1,3,5]" by stripping brackets and splitting on commas. Spaces or an
	 * empty list make Integer.valueOf throw NumberFormatException.
	 */
	private ArrayList getDays(String string) {
		ArrayList<Integer> days = new ArrayList<Integer>();
		
		String[] sDays = string.replace("[", "").replace("]", "").split("[,]");
		for(String day : sDays) {
			days.add(Integer.valueOf(day));
		}
		return days;
	}


	public class ClearCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only the clear action removes the overlay. The receiver then unregisters itself, so
        	// each playVideo registration handles one broadcast.
        	if (intent.getAction().equals(IdInfo.getPackageName() + ".clearVideoBackground")) {            	
        		 if(videoBackground != null && videoBackground.getParent() != null) {
 				((ViewGroup)videoBackground.getParent()).removeView(videoBackground);
        		 }            	
            	 activity.unregisterReceiver(this);
            }
        }
	}
	


	/**
	 * Downloads an image URL with OkHttp on a background thread and decodes it to a Bitmap. On the
	 * main thread it then writes a PNG under external storage /Rewards and tells the listener.
	 */
	static class DownloadImageTask extends AsyncTask<String, String, Bitmap> {	    
	    private DownloadImageListener listener;
	    private String url = "";
	    private String fileName = "";
	    
	    public DownloadImageTask(String url, DownloadImageListener listener){
	        this.url = url;
	        this.listener = listener;
	    }
	    
	    @Override
	    protected Bitmap doInBackground(String... params) {
	    	// A new client is made for each download; execute() below blocks, which is allowed
	    	// here on the worker thread.
	    	OkHttpClient client = new OkHttpClient();
			
			URI uri = null;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				// Failure callbacks from doInBackground run on the worker thread, not the main
				// thread.
				listener.downloadFailed(e);
				return null;
			}
			fileName = uri.getPath();

			Bitmap bitmap = null;
			try {
				Request request = new Request.Builder()
					.url(url)
				    .build();

				Response response = client.newCall(request).execute();
				// decodeStream returns null for data it cannot decode. onPostExecute then writes
				// nothing and calls neither listener method.
				bitmap = BitmapFactory.decodeStream(response.body().byteStream());
				response.body().close();
			} catch (Exception e) {
				listener.downloadFailed(e);
			}
		
	        return bitmap;
	    }
	        
	    /**
	     * Runs on the main thread after doInBackground. A null bitmap, from a bad URL or a failed
	     * request, skips saving entirely.
	     */
	    protected void onPostExecute(Bitmap bitmap) {
	    	if(bitmap != null){
		    	String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Rewards";
		    	File myDir = new File(root);
		    	if(!myDir.exists()){
		    		myDir.mkdirs();
			   	}
		    	
		    	// A millisecond timestamp as the file name keeps one save from overwriting
		    	// another.
		    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS");
		    	String currentDateandTime = sdf.format(new Date());
		    	File file = new File (myDir, currentDateandTime + ".png");
		    	
		    	FileOutputStream out;
		    	try {
		    		out = new FileOutputStream(file);
		    		// PNG is lossless, so the quality value 85 has no effect on the output.
		    		bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
		    		out.flush();
		    	    out.close();
		    	} catch (IOException e) {
		    		listener.downloadFailed(e);
		    		return;
		    	}
		    	
	    		listener.downloadSuccessful();
	    	}
	    }
	}
	
	/**
	 * Callbacks for storePicture. downloadFailed may run on the worker thread or the main thread,
	 * depending on where the failure happens.
	 */
	public interface DownloadImageListener{
		public void downloadSuccessful();
		public void downloadFailed(Exception e);
	}
}
