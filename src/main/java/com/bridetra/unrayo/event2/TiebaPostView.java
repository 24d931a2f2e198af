/*
 * Builds and drives a card screen for writing a forum post with a title, a body and an optional
 * picture, which is submitted through ViewNavigator events. initView inflates the title and body
 * layouts and wires every control to onClick. Pressing post checks login, a stored username, the
 * network and a non-blank title, shows the spinner and first requests the login state.
 * handleResult then reacts by result type: a LoginStateResponse leads to submitPost, a
 * VcodeResponse ends the spinner and routes by error code, and a CropProfileRequest loads the
 * chosen picture. postData collects title, content, picture path and extra info across these steps
 * and is handed to the verification-code view.
 */
package com.bridetra.unrayo.event2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sapi2.BDAccountManager;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.activity.FetchPicActivity;
import com.bridetra.unrayo.event2.data.PostData;
import com.bridetra.unrayo.event2.login.CropProfileRequest;
import com.bridetra.unrayo.event2.login.TiebaPostData;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.response.LoginStateResponse;
import com.bridetra.unrayo.response.VcodeResponse;
import com.bridetra.unrayo.tools.BitmapSaver;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;

import java.io.File;

public class TiebaPostView extends BaseCard implements View.OnClickListener
{	
	private LayoutInflater inflater;
	/**
	 * Taken from the inflated body view in initView and used for resource lookups, toasts and the
	 * progress dialog.
	 */
	private Context context;
	
	private RelativeLayout backButton;
	private EditText titleEdit;
	private TitleTextWatcher titleWatcher;
	private TextView postButton;
	
	private EditText contentEdit;
	private FrameLayout picLayout;
	/**
	 * Kept for the whole life of the card so the picture path and the last submitted fields
	 * survive until a verification-code view needs them.
	 */
	private TiebaPostData postData;
	
	/**
	 * Shown when the login-state request is sent and dismissed on every result, on any error, and
	 * when submitPost cannot send.
	 */
	private ProgressDialog progressDialog;
	private ImageView picDeleteView;
	private ImageView tiebaImage;
	private Button cameraButton;
	private Button albumButton;
	
	//初始化视图
	public void initView(Object data) 
	{
		// Set first because every navigator event below passes page as its source view.
		page = ViewType.VT_PostTiebaView;
		
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity,"yx_post_tieba_title"), null);
		bodyView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity,"yx_post_tieba_content"), null);
		
		// Must be assigned before initProgressDialog runs, since the dialog is built with this
		// context.
		context = bodyView.getContext();
		
		backButton = (RelativeLayout)titleView.findViewById(getViewId(context, "yx_post_tieba_left"));
		backButton.setOnClickListener(this);
		
		postButton = (TextView) titleView.findViewById(getViewId(context, "yx_post_tieba_right"));
		postButton.setOnClickListener(this);
		
		albumButton = (Button) bodyView.findViewById(getViewId(context, "yx_topicedit_album"));
		albumButton.setOnClickListener(this);
		cameraButton = (Button) bodyView.findViewById(ResourceUtil.getViewId(context , "yx_topicedit_camera"));
		cameraButton.setOnClickListener(this);
		
		titleEdit = (EditText) bodyView.findViewById(getViewId(context, "yx_post_tieba_title_text"));
		titleWatcher = new TitleTextWatcher();
		titleEdit.addTextChangedListener(titleWatcher);
		postData = new TiebaPostData();
		initProgressDialog();
		
		contentEdit = (EditText) bodyView.findViewById(getViewId(context, "yx_post_tieba_content"));
		tiebaImage = (ImageView) bodyView.findViewById(getViewId(context, "yx_tieba_image"));
		picLayout = (FrameLayout) bodyView.findViewById(getViewId(context, "yx_tieba_pic_layout"));
		picLayout.setOnClickListener(this);
		
		picDeleteView = (ImageView)bodyView.findViewById(getViewId(context, "yx_pic_selcet"));
		picDeleteView.setOnClickListener(this);
	}

	//处理事件的返回值
	@Override
	public void handleResult(EventType eventType, Object data) 
	{
		if(data != null)
		{
			if(data instanceof VcodeResponse)
			{
				//"发布贴子 的协议返回结果"
				progressDialog.dismiss();
				VcodeResponse response = (VcodeResponse)data;
				int error = response.getErrorCode();
				// 0 means posted, 1 needs login, 5 needs a verification code; any other code shows
				// a failure message.
				switch (error) 
				{
				// Other pages are notified of the new post before this card leaves.
				case 0:
					//通知所有页面贴子发送成功。
					EventRegistry.notifyVoid();
					//返回上一页
					ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, hashCode());
					
					break;
				case 1:
					//去登录界面
					ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
					break;
				case 5:
					//去验证码界面
					postData.setVcodePicUrl(response.getVcodePicUrl());
					postData.setVcodeMd5(response.getVcodeMd5());
					postData.setVcodeType(String.valueOf(response.getVcodeType()));
					// Records this page as the source so the verification-code view receives it
					// along with the code data.
					postData.setViewType(page);
					ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToTiebaVcodeView, postData, hashCode());
					break;

				default: 
					
					// Falls back to a generic failure text when the server message is null or
					// empty.
					if(response.getErrorMessage()!=null&&!response.getErrorMessage().equals(""))
						ToastUtil.showMessage(context,response.getErrorMessage());
					else
						ToastUtil.showResourceMessage("yx_tieba_post_failed");
					break;
				}
			}
			else if(data instanceof CropProfileRequest)
			{
				//"选择图片后 返回的结果"
				CropProfileRequest cropRequest = (CropProfileRequest) data;
				// A null path and an empty file both give the picture error; File.length also
				// returns 0 for a missing file.
				if(cropRequest.getPicturePath() == null)
					ToastUtil.showResourceMessage("yx_picture_error");
				else if(new File(cropRequest.getPicturePath()).length() == 0)
					ToastUtil.showResourceMessage("yx_picture_error");
				else
					loadPicture(cropRequest.getPicturePath());
			}
			else if(data instanceof LoginStateResponse){
				//如果用户已经登录，可以进行发送贴子的具体操作
				submitPost();
			}
		}
		else
		{
			progressDialog.dismiss();
			ToastUtil.showResourceMessage("yx_tieba_post_failed");
		}
	}

	//加载图片
	public void loadPicture(String path)
	{
		// A path that does not exist is ignored silently, and the previous picture stays selected.
		if(new File(path).exists())
		{
			postData.setPicturePath(path);
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// First pass reads only the image size, so the sample size can be worked out before
			// any pixels are decoded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Measuring with 0 specs (unspecified) gives the image view's natural size, which is
			// the target for down-sampling.
			tiebaImage.measure(0, 0);
			options.inSampleSize = BitmapSaver.calculateInSampleSize(options,tiebaImage.getMeasuredWidth(), tiebaImage.getMeasuredHeight());
			options.inJustDecodeBounds = false;
			
			Bitmap bm = BitmapFactory.decodeFile(path, options);
			tiebaImage.setImageBitmap(bm);
			// The preview frame is hidden again only by the delete control.
			picLayout.setVisibility(View.VISIBLE);
		}
	}

	//提交贴子
	public void submitPost()
	{
		// postFrameData is the object sent with the post event, while postData keeps the same
		// trimmed fields for the verification-code step.
		PostData postFrameData = new PostData();
		postFrameData.setTitle(titleEdit.getText().toString().trim());
		postData.setTitle(titleEdit.getText().toString().trim());
		postFrameData.setContent(contentEdit.getText().toString().trim());
		postData.setContent(contentEdit.getText().toString().trim());
		
		//判断ExtraInfo是否准备好，如果准备好，才可提交
		if(UnrayoConfig.extraInfo != null && UnrayoConfig.sdkPackage != null)
		{
			postFrameData.setExtraInfo(UnrayoConfig.extraInfo);
			postFrameData.setSdkPackage(UnrayoConfig.sdkPackage);
			// May be null when no picture was chosen, or empty after the picture was deleted.
			postFrameData.setPicturePath(postData.getPicturePath());
			postData.setExtraInfo(UnrayoConfig.extraInfo);
			postData.setSdkPackage(UnrayoConfig.sdkPackage);
				
			//调用发送贴子的协议请求
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_Post_Tieba, postFrameData, hashCode());
		}
		else
		{
			progressDialog.dismiss();
			ToastUtil.showResourceMessage("yx_tieba_post_failed");
		}
	}
	
	@Override
	public void bindData(Object data) 
	{
		
	}

	@Override
	public void onRemoved() 
	{
		
	}

	@Override
	public void onClick(View view) 
	{
		
		//防止快速点击响应多次的方法。
		if(AppConfig.isFastDoubleClick())
			return;
		
		// Views are compared by identity against the fields set in initView.
		if(backButton == view)
		{
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, hashCode());
		}		
		else if(postButton == view)
		{
			// Checks run in order: login, a stored username, network, then a non-blank trimmed
			// title.
			if(BDAccountManager.getInstance().isLogin() == false)
			{
            	//用户未登录，去登录界面
            	ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
            }
			else if(AppConfig.getPreferences(UnrayoConfig.activity).getString("username", "").equals(""))
			{
				// An empty stored username sends the user to fill one in before posting.
				ViewNavigator.getInstance().showView(ViewType.VT_FillUname, null);
			}
			else
			{
				if(!NetworkTypeProvider.isNetworkAvailable(context))
				{
					ToastUtil.showResourceMessage("yx_net_error");
				}
				else
				{
					//判断标题是否为空，如果为空，不可以提交贴子。
					if(titleEdit.getText().toString().trim().equals(""))
						ToastUtil.showResourceMessage("yx_input_title");
					else
					{
						//调用提交贴子之前，先请求GetLoginState协议，为验证在线状态。
			        	ViewNavigator.getInstance().handleEvent(page, EventType.ET_Get_LoginState, null, hashCode());
			        	
						// The spinner stays up until handleResult or handleError answers the
						// login-state request.
						progressDialog.show();
					}
				}
			}
		}	
		else if(albumButton == view)
		{
			Intent pictureIntent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
			// Mode 1 is used for the album and mode 0 for the camera; hashCode is passed as the id
			// this card also uses as its event source.
			pictureIntent.putExtra("intent_key_fetch_pic_mode", 1);
			pictureIntent.putExtra("intent_key_view_type", ViewType.VT_TopicEditView);
			pictureIntent.putExtra("intent_key_viewid", hashCode());
			UnrayoConfig.activity.startActivity(pictureIntent);
		}
		else if(cameraButton == view)
		{
			//调用选择图片界面
			Intent pictureIntent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
			pictureIntent.putExtra("intent_key_fetch_pic_mode", 0);
			pictureIntent.putExtra("intent_key_view_type", ViewType.VT_TopicEditView);
			pictureIntent.putExtra("intent_key_viewid", hashCode());
			UnrayoConfig.activity.startActivity(pictureIntent);
			
		}
		else if(picDeleteView == view)
		{
			//"删除图片"
			postData.setPicturePath("");
			// The path is cleared to an empty string, not null, and submitPost forwards that
			// value.
			picLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Enables the post button and sets its colour by whether the title field has any text.
	 */
	private class TitleTextWatcher implements TextWatcher
	{
		public TitleTextWatcher()
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s) 
		{
			// The watcher detaches itself while it updates the button and reattaches the same
			// instance at the end.
			titleEdit.removeTextChangedListener(this);
			
			// Length counts spaces, so a blank title still enables the button; onClick's trimmed
			// check then rejects it.
			if(s.length() > 0)
			{
				postButton.setClickable(true);
				postButton.setEnabled(true);
				ColorStateList csl=context.getResources().getColorStateList(getColorRes(context,"yx_80caff"));
				postButton.setTextColor(csl);
			}
			else
			{
				postButton.setEnabled(false);
				postButton.setClickable(false);
				ColorStateList csl=context.getResources().getColorStateList(getColorRes(context,"yx_aaaaaa"));
				postButton.setTextColor(csl);
			}
			
			titleEdit.addTextChangedListener(titleWatcher);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
	}
	
		public void initProgressDialog()
		{
			progressDialog = new ProgressDialog(context);  
			progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);  
			progressDialog.setTitle("提示");  
			progressDialog.setMessage("正在发送中。。。。");  
			progressDialog.setIndeterminate(false);  
			// The dialog cannot be dismissed by the user, so it stays until one of the result or
			// error paths closes it.
			progressDialog.setCancelable(false);
		}
		
		//处理事件失败
		@Override
		public void handleError(EventType eventType, int error) 
		{
			// The spinner is closed for an error on any event type.
			progressDialog.dismiss();
			switch(eventType)
			{
				case ET_Get_LoginState:
					// Only login-state errors get extra handling: 1000, 504 and 901 show a network
					// error and 2009 opens the login view; other codes just close the spinner.
					if(error == 1000 || error == 504 || error == 901)
						ToastUtil.showResourceMessage("yx_net_error");
					if(error == 2009)
						ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
					break;
				default:
					break;
			}
		}
}
