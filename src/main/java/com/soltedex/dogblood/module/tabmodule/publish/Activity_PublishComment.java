/*
 * Lets the user write either a new post with a title and rich body or, when started with IsAdd
 * set, a supplement to an existing comment, and sends it through CommentPoster. The stored draft
 * for the current mode is read in initData. It is pushed into the editors by a delayed
 * MSG_RESTORE_DRAFT message on the first resume, and saveDraft writes it back or clears it on
 * exit. On submit, fillDraft gathers the body HTML and base64 image payloads into the
 * ContentEntity that the poster sends. Replies come back as messages to the shared handler, which
 * drives a simulated progress popup and opens Activity_PublishSuccessful after a new post
 * succeeds.
 */
package com.soltedex.dogblood.module.tabmodule.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.KeyboardUtils;
import com.base.util.ToastUtils;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.BitmapUtils;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.ContentEntity;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.EmotionEntity;
import com.soltedex.dogblood.module.tabmodule.publish.comment.CommentPoster;
import com.soltedex.dogblood.module.tabmodule.publish.emotion.EmotionMenuTabFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.github.mthli.knife.KnifeText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_PublishComment extends BaseActivity
{

	@ViewInject (R.id.publish_title_et)
	private EditText titleEdit;

	@ViewInject(R.id.publish_content_kt)
	private KnifeText contentEdit;

	@ViewInject(R.id.publish_title_char_num)
	private TextView titleCharCount;

	@ViewInject(R.id.publish_content_char_num)
	private TextView contentCharCount;

	@ViewInject(R.id.publish_toolbar_ll)
	private LinearLayout toolbarLayout;

	@ViewInject(R.id.publish_add_check_original)
	private TextView checkOriginalText;

	@ViewInject(R.id.publish_bold)
	private ImageView boldButton;
	@ViewInject(R.id.publish_emotion)
	private ImageView emotionButton;
	@ViewInject(R.id.publish_insert_img)
	private ImageView insertImageButton;
	@ViewInject(R.id.publish_submit)
	private TextView submitButton;
	@ViewInject(R.id.emotion_fl)
	private FrameLayout emotionLayout;


	/**
	 * Format string for the title counter, filled with the current character count;
	 * contentCountFormat does the same for the body.
	 */
	private String titleCountFormat;

	private String contentCountFormat;

	/**
	 * Guards loadDraft so the draft is restored only on the first onResume, not when returning
	 * from the image picker or another screen.
	 */
	private boolean firstResume = true;

	/**
	 * What the draft-restore message carries; while it is still pending, the back paths know the
	 * restore has not happened yet.
	 */
	public static final int MSG_RESTORE_DRAFT = 10002;
	/**
	 * Draft body HTML and title kept between loadDraft and the delayed restore message that
	 * applies them.
	 */
	private String contentHtml;
	private String draftTitle;
	private EmojiManager spanHelper;

	/**
	 * True when adding to an existing comment (IsAdd extra): the title is hidden, images can't be
	 * inserted, and drafts use the separate add slot.
	 */
	private boolean isAddComment;
	private String commentId;
	private AppPreferences draftManager;
	private Context context;

	/**
	 * Loaded from preferences in initData and dropped by loadDraft; fillDraft creates it again
	 * when null and refills it as the payload for posting and saving.
	 */
	private ContentEntity draft;

	/**
	 * Per-image data that fillDraft rebuilds: local paths, base64 contents in the same order, and
	 * a comma-joined list of upload extensions.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private StringBuffer imageTypes = new StringBuffer();
	private List<String> imageContents = new ArrayList<String>();

	private CommentPoster publisher;
	private PopupWindow progressPopup;
	private View progressView;
	private TextView cancelButton;
	private TextView progressText;
	/**
	 * Percent shown in the progress popup; it ticks up toward 99 while sending and is set to 100
	 * on success.
	 */
	private int progress;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publish_comment;
	}

	@Override
	protected void initView() {
		// Binds the @ViewInject fields and the @OnClick handler, so it must run before any of
		// those fields is used.
		ViewUtils.inject(this);
		context = this;

		titleCountFormat = getResources().getString(R.string.publish_title_num_text);
		contentCountFormat = getResources().getString(R.string.publish_content_num_text);
		draftManager = AppPreferences.getInstance(context);
		EmojiManager.init(this);

		titleEdit.addTextChangedListener(titleWatcher);
		contentEdit.setContentListener(contentChangeListener);
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					showContentInput();
				}
			}
		});

		// Results of posting come back as messages to handler.
		publisher = new CommentPoster(context, handler);
		spanHelper = EmojiManager.getInstance();

		titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			//获得焦点时切换为标题输入状态
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					showTitleInput();
				}
			}
		});
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			//获得焦点时切换为正文输入状态
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					showContentInput();
				}
			}
		});
		initProgressPopup();
		// While the emoji panel is open, a tap on the body hides the soft keyboard so the two are
		// not both shown.
		contentEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emotionLayout.getVisibility() == View.VISIBLE)
				{
					KeyboardUtils.hideKeyboard(Activity_PublishComment.this);
				}
			}
		});


	}

	//输入状态为标题输入状态界面
	private void showTitleInput() {
		// Title mode hides the formatting toolbar, refreshes the counter, closes the emoji panel
		// and resets its icon, then raises the keyboard on the title.
		titleCharCount.setVisibility(View.VISIBLE);
		toolbarLayout.setVisibility(View.GONE);
		int titleNum = titleEdit.getText().toString().length();
		titleCharCount.setText(String.format(titleCountFormat, titleNum));
		if (emotionLayout.getVisibility() == View.VISIBLE)
		{
			emotionButton.setImageResource(R.drawable.publish_emotion);
			emotionLayout.setVisibility(View.GONE);
		}
		KeyboardUtils.showKeyboard(this, titleEdit);
	}

	//输入状态为正文输入状态界面
	private void showContentInput() {
		// Body mode hides the title counter, shows the formatting toolbar and refreshes the body
		// counter.
		titleCharCount.setVisibility(View.GONE);
		toolbarLayout.setVisibility(View.VISIBLE);
		int contentNum = contentEdit.getText().toString().length();
		contentCharCount.setText(String.format(contentCountFormat, contentNum));
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// IsAdd decides which draft slot is read and whether the title field is shown.
		isAddComment = intent.getBooleanExtra("IsAdd", false);
		commentId = intent.getStringExtra("CommentId");

		if (!isAddComment)
		{
			draft = draftManager.getSysContent();

		}else
		{
			titleEdit.setVisibility(View.GONE);
			checkOriginalText.setVisibility(View.VISIBLE);
			contentEdit.setHint("输入补充内容：");
			draft = draftManager.getAddContent();
		}

		// The emoji fragment reports a type for each selection: 1 inserts the code plus a space at
		// the cursor, 3 returns to the keyboard, 4 sends a delete key to the focused editor, and
		// other types are ignored.
		EmotionMenuTabFragment.show(getSupportFragmentManager(), R.id.emotion_fl, new EmotionMenuTabFragment.EmotionSelectListener() {
			@Override
			public void onEmotionSelected(EmotionEntity emotionEntity) {
				switch (emotionEntity.type){
					case 1: //插入表情
						insertEmotionText(contentEdit, emotionEntity.code + " ");
						break;
					case 3: //切换回键盘
						toggleEmotionPanel(false);
						break;
					case 4: //删除
						dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						break;
				}
			}
		});
		// The panel starts hidden; the emoji button opens it.
		emotionLayout.setVisibility(View.GONE);
	}

	private void toggleEmotionPanel(boolean isShow) {
		if (isShow)
		{
			// The panel appears 400 ms later, giving the keyboard time to close first, while the
			// button switches at once to the keyboard icon.
			KeyboardUtils.hideKeyboard(this);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					emotionLayout.setVisibility(View.VISIBLE);
				}
			}, 400);
			emotionButton.setImageResource(R.drawable.jianpan);
		}else
		{
			// Closing restores the emoji icon and gives the keyboard back to the body.
			emotionButton.setImageResource(R.drawable.publish_emotion);
			KeyboardUtils.showKeyboard(this, contentEdit);
			emotionLayout.setVisibility(View.GONE);
		}
	}

	@OnClick(
			{
				R.id.GoBack__ImageButton,
					R.id.publish_emotion,
					R.id.publish_insert_img,

					R.id.publish_submit,
					R.id.publish_bold,
					R.id.publish_add_check_original
			})
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.GoBack__ImageButton: //返回键
				// Only the body is checked. An empty body finishes with no prompt and no saved
				// draft, even if a title was typed; a restored draft the user emptied is cleared.
				if (TextUtils.isEmpty(contentEdit.getText().toString()))
				{
					// A pending restore message means the body is empty only because the draft
					// hasn't been applied yet, so skipping the save keeps that stored draft from
					// being cleared.
					if (!handler.hasMessages(MSG_RESTORE_DRAFT)) saveDraft(titleEdit.getText().toString(), "");
					finish();
				}else
				{
					confirmExit();
				}
				break;

			case R.id.publish_submit:  //发送
				final String title = titleEdit.getText().toString();
				// The body is sent as HTML, so bold spans and images are carried as tags.
				String contentHtml = Html.toHtml(contentEdit.getText());
				// Only a new post needs a nonblank title; a supplement has no title field.
				if(!isAddComment && (title == null || title.trim().isEmpty())){
					ToastUtils.show(this, "请输入标题~");
					return;
				}
				if(contentHtml == null || contentHtml.trim().isEmpty()){
					ToastUtils.show(this, "请输入正文内容~");
					return;
				}

				// Builds the payload, including the base64 image data, into draft before either
				// post call.
				fillDraft(title, contentHtml);
				KeyboardUtils.hideKeyboard(this);
				emotionLayout.setVisibility(View.GONE);
				// A new post shows the progress popup and starts the 2005 tick loop, and its
				// result arrives as 2004 or an error code. A supplement sends only the HTML and
				// shows a loading dialog until 2008 or an error arrives.
				if(!isAddComment){
					showProgress();
					publisher.postContent(draft);
					handler.sendEmptyMessage(2005);
				}else {
					UiHelper.showLoading(context);
					publisher.submitCommentNote(commentId, draft.content);
				}
				break;

			case R.id.publish_bold:  //加粗
				// With no selection, bold is a typing mode toggled for the next input, and the
				// icon follows FORMAT_STYPE.
				if (contentEdit.getSelectionStart() == contentEdit.getSelectionEnd())
				{
					contentEdit.setFormatType(KnifeText.FORMAT_BOLD);
					if (contentEdit.FORMAT_STYPE == KnifeText.FORMAT_BOLD)
					{
						boldButton.setImageResource(R.drawable.publish_format_bold_p);
					}else
					{
						boldButton.setImageResource(R.drawable.publish_format_bold);
					}
				}else
				{
					// With a selection, bold is removed when contains() reports it and applied
					// otherwise, and the icon then shows the resulting state.
					boolean isContainBold = contentEdit.contains(KnifeText.FORMAT_BOLD);
					contentEdit.bold(!isContainBold);
					if (contentEdit.contains(KnifeText.FORMAT_BOLD))
					{
						boldButton.setImageResource(R.drawable.publish_format_bold_p);
					}else
					{
						boldButton.setImageResource(R.drawable.publish_format_bold);
					}
				}
				break;
			case R.id.publish_emotion: //表情
				if (emotionLayout.getVisibility() == View.GONE)
				{
					toggleEmotionPanel(true);
				}else
				{
					toggleEmotionPanel(false);
				}
				break;
			case R.id.publish_insert_img: //添加图片
				// Images go only into a new post's body, and only while the body has focus; the
				// picked file comes back through onActivityResult with request code 9000.
				if (contentEdit.isFocused() && !isAddComment)
				{
					JumpLogic.openImagePicker(this);
				}
				break;
			case R.id.publish_add_check_original:
				JumpLogic.jumpToCommentDetail(context, commentId);
				break;
		}
	}

	private TextWatcher titleWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			titleCharCount.setVisibility(View.VISIBLE);
			toolbarLayout.setVisibility(View.GONE);
			titleCharCount.setText(String.format(titleCountFormat, s.length()));
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private KnifeText.ContentListener contentChangeListener = new KnifeText.ContentListener() {
		@Override
		public void onContentChanged(int length) {
			// Any body change refreshes the body counter and shows the toolbar.
			showContentInput();
		}
	};


	@Override
	protected void onResume()
	{
		super.onResume();
		// Later resumes, such as after the picker, must not reload the draft over text already
		// edited.
		if (firstResume)
		{
			loadDraft();
			firstResume = false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first selected path is inserted, and the cursor then moves to the end of the
		// body.
		if (requestCode == 9000 && resultCode == RESULT_OK) {


			ArrayList<String> paths = data.getStringArrayListExtra("select_result");
			contentEdit.insertImage(paths.get(0));
			contentEdit.setSelection(contentEdit.length());

		}
	}

	private void fillDraft(String title, String contentHtml) {
		// The lists are rebuilt on every call, so a repeated submit or save does not duplicate
		// images.
		imagePaths.clear();
		imageContents.clear();
		imageTypes.delete(0, imageTypes.length());

		List<KnifeText.EditData> editList = contentEdit.buildEditData();
		if (editList != null)
		{
			if (editList.size() != 0)
			{
				// imagePaths and addImage's lists grow together, so imagePaths.get(i) is the path
				// just added for edit item i.
				for (int i = 0; i < editList.size(); i++)
				{
					// A remote image is mapped to the same file name under the external Pictures
					// folder; for example, an imagePath ending in /b.jpg becomes
					// <storage>/Pictures/b.jpg.
					if (editList.get(i).imagePath.contains("http://"))
					{
						imagePaths.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures"+editList.get(i).imagePath.substring(editList.get(i).imagePath.lastIndexOf("/")));
					}else
					{
						imagePaths.add(editList.get(i).imagePath);
					}

					addImage(imagePaths.get(i));

				}
			}
		}

		// After loadDraft nulls draft, the first fill creates a fresh entity.
		if(draft == null){
			draft = new ContentEntity();
		}

		draft.title = title;
		//表情被转换成了img标签，还原为表情代码
		draft.content = contentHtml.replace("<img src=\"[EM01","[EM01").replace("]\">","]");
		draft.imagePaths = imagePaths;
		draft.imageContents = imageContents;
		draft.imageType = imageTypes.toString();
	}

	private void saveDraft(String title, String contentHtml) {
		// Each mode has its own preferences slot, and an empty body clears that slot instead of
		// saving.
		if(!isAddComment){
			if(!TextUtils.isEmpty(contentHtml)){
				fillDraft(title, contentHtml);
				draftManager.setSysContent(draft);
			}
			else {
				draftManager.clearSysContent();
			}
		}else {
			if(!TextUtils.isEmpty(contentHtml)){
				fillDraft(title, contentHtml);
				draftManager.setAddContent(draft);
			}else {
				draftManager.clearAddContent();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Same rule as the back button in onClick: an empty body exits without a prompt.
		if (TextUtils.isEmpty(contentEdit.getText().toString()))
		{
			if (!handler.hasMessages(MSG_RESTORE_DRAFT)) saveDraft(titleEdit.getText().toString(), "");
			super.onBackPressed();
		}else
			confirmExit();
	}

	private void confirmExit()
	{
		// Declining does nothing; confirming saves the current title and body as a draft before
		// closing.
		showConfirmDialog("确认要退出此次编辑么？已输入的信息会消失。", "否，继续编辑", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, "是，退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String contentHtml = Html.toHtml(contentEdit.getText());
				saveDraft(titleEdit.getText().toString(), contentHtml);
				finish();
			}
		});
	}

	/**
	 * 恢复编辑界面数据
	 */
	public void loadDraft() {
		// The restore is deferred 500 ms through the handler; with no draft, the keyboard is
		// raised on the body at once.
		if (draft != null)
		{
			contentHtml = draft.content;
			draftTitle = draft.title;
			handler.sendEmptyMessageDelayed(MSG_RESTORE_DRAFT, 500);

			// Because draft is nulled, later saves and submits start from a new ContentEntity
			// rather than the loaded one.
			draft = null;
		}
		else
		{
			KeyboardUtils.showKeyboard(this, contentEdit);
		}
	}

	//大于500K的图片压缩为jpg，其余按原格式上传
	private void addImage(String imagePath) {
		// Files over 1024*500 = 512,000 bytes are scaled to the editor width and encoded as jpg;
		// smaller ones keep their own extension and are encoded with UiHelper.stringToBase64 from
		// the path. For example, a 600 KB png followed by a 100 KB gif gives types "jpg,gif".
		File file = new File(imagePath);
		// An empty type list means this is the first image, so no leading comma is added.
		if(TextUtils.isEmpty(imageTypes.toString())){
			if(file.length() > 1024 * 500){
				imageTypes.append("jpg");
				imageContents.add(BitmapUtils.encodeScaledBitmapToBase64(imagePath, contentEdit.getWidth()));
			}
			else {
				imageTypes.append(imagePath.substring(imagePath.lastIndexOf(".") + 1));
				imageContents.add(UiHelper.stringToBase64(imagePath));
			}

		}else {
			if(file.length() > 1024 * 500){
				imageTypes.append(",jpg");
				imageContents.add(BitmapUtils.encodeScaledBitmapToBase64(imagePath, contentEdit.getWidth()));
			}else {
				imageTypes.append("," + imagePath.substring(imagePath.lastIndexOf(".") + 1));
				imageContents.add(UiHelper.stringToBase64(imagePath));
			}

		}
	}

	/**
	 * Used when restoring draft HTML: each img src is decoded as a local bitmap scaled to the
	 * editor width and drawn at its intrinsic size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(final String source) {

			Bitmap ret = BitmapUtils.decodeScaledBitmap(source, contentEdit.getWidth());
			Drawable bitmapDrawable = new BitmapDrawable(getResources(), ret);
			bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
			return bitmapDrawable;
		}
	};



	private void insertEmotionText(EditText et, String text)
	{
		// Inserts at the cursor, then places the cursor after the inserted text, measured by the
		// plain text length.
		int index = et.getSelectionStart();
		SpannableStringBuilder sb = spanHelper.replaceEmojisWithTextSpans(text);

		Editable edit = et.getText();
		edit.insert(index, sb);
		et.setSelection(index + text.length());
	}

	private CharSequence buildSpannedText(Spanned sequence)
	{
		return spanHelper.replaceEmojisWithTextSpans(sequence);
	}

	public void initProgressPopup(){
		// The progress popup fills the screen, has a transparent background and takes focus.
		progressView = getLayoutInflater().inflate(R.layout.comment_publish_progress_pop, null);
		cancelButton = progressView.findViewById(R.id.publish_progress_cancle);
		progressText = progressView.findViewById(R.id.progress);
		RelativeLayout rootLayout = progressView.findViewById(R.id.content_layout);
		progressPopup = new PopupWindow(progressView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		progressPopup.setFocusable(true);
		progressPopup.setOutsideTouchable(true);
		progressPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00f9f9f9")));

		// The cancel button and the content area share this listener, but it acts only on the
		// cancel button's id.
		cancelButton.setOnClickListener(new CancelClickListener());
		rootLayout.setOnClickListener(new CancelClickListener());


		progressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	public void showProgress() {
		// Each send restarts the counter at 0 before the tick loop begins.
		progress = 0;
		progressText.setText("正在发送中0%...");
		progressPopup.showAtLocation(contentEdit, Gravity.CENTER, 0, 0);
	}

	private void openSuccessPage() {
		// Passes the ContentId set by the 2004 message on as CommentId, then closes this editor.
		progressPopup.dismiss();
		Intent intent = new Intent(context, Activity_PublishSuccessful.class);
		intent.putExtra("CommentId", draft.ContentId);
		startActivity(intent);
		finish();
	}

	//发送进度弹窗取消按钮监听器
	public class CancelClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()){
				// Cancel moves on to the tags page without waiting; the button is hidden once the
				// progress ticks start.
				case R.id.publish_progress_cancle: //取消
					openSuccessPage();
					break;

			}
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses any loading dialog, which covers the supplement path.
			UiHelper.dismissLoading(context);
			switch (msg.what){
				case MSG_RESTORE_DRAFT: //恢复数据到编辑框
					// Restores the title and the body; the HTML is parsed with imageGetter for
					// images, and emoji codes are then turned into spans.
					titleEdit.setText(draftTitle);
					Spanned sequence = Html.fromHtml(contentHtml, imageGetter, null);
					contentEdit.setText(buildSpannedText(sequence));
					if (TextUtils.isEmpty(contentEdit.getText().toString()))
					{
						KeyboardUtils.showKeyboard(Activity_PublishComment.this, contentEdit);
					}
					showTitleInput();
					break;
				case 2004: //发布正常成功
					// On success the returned id is stored, only the new-post draft slot is
					// cleared, and the tags page opens.
					progress = 100;
					progressText.setText("发送成功"+progress+"%...");
					draft.ContentId = (String)msg.obj;
					draftManager.clearSysContent();
					openSuccessPage();
					break;
				case 2005:
					// Ticks every 100 ms while the popup is showing and displays the value before
					// it is incremented, so the text climbs 0, 1, … 99 over about 10 seconds; it
					// stops at 100 or once the popup closes.
					if (progressPopup.isShowing() && progress < 100)
					{
						progressText.setText("正在发送中"+(progress++)+"%...");
						cancelButton.setVisibility(View.GONE);
						handler.sendEmptyMessageDelayed(2005, 100);
					}
					break;
				case 2008:
					// Supplement success clears the add-mode draft slot.
					draftManager.clearAddContent();
					ToastUtils.show(Activity_PublishComment.this, "补充成功~");
					finish();
					break;
				case -1001:
					// Network failure; -1002 carries a server message in msg.obj instead. Both
					// close the progress popup and leave the editor open.
					ToastUtils.show(Activity_PublishComment.this, "网络连接异常或超时，请稍后再试！");
					progressPopup.dismiss();
					break;
				case -1002:
					ToastUtils.show(Activity_PublishComment.this, msg.obj.toString());
					progressPopup.dismiss();
					break;
			}
		}
	};

}
