/*
 * Builds and runs a feedback form: a top bar, then a scrolling column with topic and content
 * inputs, a log-upload checkbox, a row of picked image thumbnails and a submit button. Picked
 * images arrive through onActivityResult, which inserts a thumbnail slot just before the add
 * button and records the image URI in imageUris; each slot's delete button undoes both. A submit
 * click checks the inputs, sets the submitting flag, shows a progress dialog and hands the fields
 * to FeedbackSubmitTask through ApiClient. SubmitCallback reports back: it clears the flag, hides
 * the progress dialog and shows the outcome.
 */
package tw.drateria.adwall.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.FeedbackSubmitTask;
import tw.drateria.adwall.util.BitmapUtil;
import tw.drateria.adwall.util.DimenUtil;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.Logger;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.images.ColorUtil;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.widget.BaseWidget;
import tw.drateria.adwall.widget.ContentInput;
import tw.drateria.adwall.widget.FlowLayout;
import tw.drateria.adwall.widget.SubmitButton;
import tw.drateria.adwall.widget.TopicInput;
import tw.drateria.adwall.widget.Topbar;

/**
 * The form is its own submit-button listener; the fields below that are not private are read and
 * written by SubmitCallback.
 */
public class FeedbackForm extends BaseWidget implements View.OnClickListener {
	private Topbar topbar;
	TopicInput topicInput;
	EditText contentInput;
	private FlowLayout imageFlow;
	private ImageView addButton;
	private LinearLayout addButtonContainer;
	private final int imageLimit = 10;
	/**
	 * The add button hides once imageFlow holds more than this many children. The add slot counts
	 * as one child, so four thumbnails hide it (4 + 1 = 5 > 4).
	 */
	private int maxColumns = 4;
	private CheckBox logCheckBox;
	private SubmitButton submitButton;
	private ProgressDialog progressDialog;
	private Toast toast;
	/**
	 * Set before a submit request starts and cleared by SubmitCallback; while it is true, further
	 * submit clicks are ignored.
	 */
	boolean submitting = false;
	/**
	 * Message dialog managed by SubmitCallback, which passes the previous one to
	 * DialogUtil.showDialog and stores the result; dismissed in onDestroy.
	 */
	Dialog dialog;
	/**
	 * Created once per form, so every submission reports to the same callback bound to this form.
	 */
	private ApiCallback submitListener = new SubmitCallback(this);
	/**
	 * URIs of the images currently shown as thumbnails, in the order they were picked.
	 * onActivityResult and ImageRemoveListener keep it in step with imageFlow, and it is sent as
	 * imageList on submit.
	 */
	private ArrayList<Uri> imageUris = new ArrayList<Uri>();

	public FeedbackForm(Activity activity, Bundle bundle) {
		super(activity, bundle);
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.VERTICAL);
		// Full-width, wrap-height params reused for the topic input, the content input and the
		// image flow.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		topbar = new Topbar(getContext());
		topbar.setTitle(StringResources.get(53));
		topbar.setBackListener(new CloseClickListener(this));
		addView(topbar);

		// Ten dp converted to pixels; used as the top margin of the checkbox row.
		int padding = DimenUtil.dp(getActivity(), 10);

		LinearLayout contetLayout = new LinearLayout(getContext());
		contetLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		contetLayout.setOrientation(LinearLayout.VERTICAL);
		contetLayout.setPadding(20, 15, 20, 15);

		contetLayout.addView(createLabel(StringResources.get(76)));

		topicInput = new TopicInput(getContext());
		contetLayout.addView(topicInput, layoutParams);

		contetLayout.addView(createLabel(StringResources.get(77)));
		contentInput = new ContentInput(getContext(), 3);
		contetLayout.addView(contentInput, layoutParams);

		// Horizontal row holding only the log checkbox, pushed down by the padding computed above.
		LinearLayout row = createRow(0, padding, 0, 0);
		contetLayout.addView(row);
		logCheckBox = DialogUtil.createCheckBox(getActivity(),
				StringResources.get(118));
		row.addView(logCheckBox);

		contetLayout.addView(createLabel(StringResources.get(78)));

		imageFlow = new FlowLayout(getContext());
		contetLayout.addView(imageFlow, layoutParams);

		addButton = new ImageView(getContext());

		addButton.setBackgroundDrawable(ColorUtil.getDrawable(getContext(),
				"ol_sdk_img_add_btn_normal.png"));
		addButton.setLayoutParams(new LinearLayout.LayoutParams(DimenUtil.dp(
				getContext(), 50), DimenUtil.dp(getContext(), 50)));

		// The add button sits in its own slot inside imageFlow. It has to stay the last child,
		// because onActivityResult inserts each thumbnail just before it.
		addButtonContainer = createImageSlot();
		// The 10 dp top and left padding matches the inset of each thumbnail slot, so picked
		// images line up with the add button.
		addButtonContainer
				.setPadding(DimenUtil.dp(getContext(), 10),
						DimenUtil.dp(getContext(), 10), 0, 0);
		addButtonContainer.addView(addButton);
		imageFlow.addView(addButtonContainer);
		addButton.setOnClickListener(new AddImageClickListener(this));

		LinearLayout.LayoutParams submitLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		submitButton = new SubmitButton(getContext());
		submitButton.setText(StringResources.get(67));
		submitButton.setPadding(0, 20, 0, 20);

		submitLayoutParams.setMargins(0, 20, 0, 0);
		contetLayout.addView(submitButton, submitLayoutParams);
		// Submit clicks are handled by the form's own onClick.
		submitButton.setOnClickListener(this);

		// Only the content column scrolls; the top bar stays fixed above it.
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(contetLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds a wrap-sized horizontal row, vertically centred, with the given margins in pixels.
	 */
	private LinearLayout createRow(int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(left, top, right, bottom);
		LinearLayout input = new LinearLayout(getActivity());
		input.setLayoutParams(layoutParams);
		input.setGravity(Gravity.CENTER_VERTICAL);
		input.setOrientation(LinearLayout.HORIZONTAL);
		return input;
	}

	/**
	 * Builds a full-width grey 14sp label with a 20 px top margin that separates it from the view
	 * above.
	 */
	private TextView createLabel(String text) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 20, 0, 0);
		TextView description = new TextView(getContext());
		description.setText(text);
		description.setTextSize(14F);
		description.setTextColor(Color.parseColor("#ff666666"));
		description.setLayoutParams(layoutParams);
		return description;
	}

	/**
	 * Cancels any toast still showing before showing the new one, so quick successive messages
	 * replace each other instead of queueing.
	 */
	final void showToast(final String message) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Delete-button handler for one thumbnail; it holds the slot view and the URI that
	 * onActivityResult added together.
	 */
	class ImageRemoveListener implements View.OnClickListener {
		private View imageView;

		private Uri imageUri;

		public ImageRemoveListener(View imageView, Uri imageUri) {
			this.imageView = imageView;
			this.imageUri = imageUri;
		}

		@Override
		public void onClick(View view) {
			// The slot is removed first so that updateAddButton sees the reduced child count;
			// deleting one of four thumbnails brings the add button back.
			FeedbackForm.this.imageFlow.removeView(this.imageView);
			updateAddButton();
			// ArrayList.remove(Object) drops only the first equal URI, so if the same image was
			// picked twice, deleting one slot leaves one entry.
			FeedbackForm.this.imageUris.remove(imageUri);

		}
	}

	/**
	 * Wrap-sized container used for the add-button slot.
	 */
	private LinearLayout createImageSlot() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout input = new LinearLayout(getContext());
		input.setLayoutParams(layoutParams);
		return input;
	}

	/**
	 * The count includes the add slot. With three thumbnails the count is 4 and the button shows;
	 * with four thumbnails it is 5 and the button is hidden. Only the button is hidden: its slot
	 * stays in the flow.
	 */
	private void updateAddButton() {
		if (imageFlow.getChildCount() > maxColumns) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dismisses both dialogs rather than hiding them, because the form is being torn down.
	 */
	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or any other non-OK result, leaves the form unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Only request code 10 is handled here; other codes are ignored.
		if (requestCode == 10) {
			Uri selectedImage = data.getData();
			try {
				InputStream stream = getActivity().getContentResolver()
						.openInputStream(selectedImage);

				// The decode target size is the add button's current width and height in pixels,
				// so thumbnails are decoded near the size of the slot they fill.
				Bitmap image = BitmapUtil.decode(stream,
						this.addButton.getWidth(), this.addButton.getHeight());
				// Each thumbnail slot is a FrameLayout sized like the add slot, with the padded
				// image underneath and the delete button stacked on top in the top-left corner.
				FrameLayout view = new FrameLayout(getContext());
				view.setLayoutParams(new LinearLayout.LayoutParams(
						this.addButtonContainer.getWidth(),
						this.addButtonContainer.getHeight()));

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				ImageView imageView = new ImageView(getContext());
				imageView.setImageBitmap(image);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(lp);

				LinearLayout container = new LinearLayout(getContext());
				container.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				// The 10 dp top-left inset lets the 20 dp delete button overlap the image's corner
				// instead of hiding all of it.
				container.setPadding(DimenUtil.dp(getContext(), 10),
						DimenUtil.dp(getContext(), 10), 0, 0);

				container.addView(imageView);
				view.addView(container);

				ImageView deleteButton = new ImageView(getContext());
				deleteButton.setLayoutParams(new LinearLayout.LayoutParams(
						DimenUtil.dp(getContext(), 20), DimenUtil.dp(
								getContext(), 20)));
				deleteButton.setImageDrawable(ColorUtil.getDrawable(
						getContext(), "ol_sdk_item_del_btn_normal.png"));
				// The listener keeps both the slot and its URI, so one delete click removes both.
				deleteButton.setOnClickListener(new ImageRemoveListener(view,
						selectedImage));
				view.addView(deleteButton);

				// 要加在addbutton之前
				int childCount = imageFlow.getChildCount();
				// With only the add slot present (count 1), the thumbnail goes to index 0. With
				// the add slot plus two thumbnails (count 3), it goes to index 2, right before the
				// add slot.
				if (childCount > 1) {
					imageFlow.addView(view, childCount - 1);
				} else {
					imageFlow.addView(view, 0);
				}
				// The URI is recorded only after its view is added, so a failure earlier in this
				// block leaves imageUris untouched.
				imageUris.add(selectedImage);
				updateAddButton();
			} catch (Exception e) {
				Logger.error("FeedbackForm: " + e);
			}
		}
	}

	/**
	 * Creates the progress dialog on first use and reuses it afterwards; touches outside the
	 * dialog do not dismiss it.
	 */
	@Override
	public void showLoading() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(StringResources.get(82));
		}
		progressDialog.show();
	}

	/**
	 * Hides rather than dismisses, so showLoading can show the same dialog again. A repeated call
	 * does nothing extra because of the isShowing check.
	 */
	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.hide();
		}
	}

	@Override
	public void onClick(View view) {
		// Ignores clicks while a submission is in flight; SubmitCallback clears the flag.
		if (submitting) {
			return;
		}
		String topic = topicInput.getText().toString();
		String content = contentInput.getText().toString();

		// The topic is checked before the content, so an empty form shows only the topic message.
		if (StringUtils.isEmpty(topic)) {
			showToast(StringResources.get(80));
			return;
		}

		if (StringUtils.isEmpty(content)) {
			showToast(StringResources.get(81));
			return;
		}
		// Set before the request is queued, so a quick second click cannot start a second
		// submission.
		submitting = true;
		showLoading();
		CommandParams params = new CommandParams();
		params.put("topic", topic);
		params.put("content", content);
		params.put("type", "q");
		// upLog is sent only when the box is checked; otherwise the key is left out rather than
		// sent as 0.
		if (logCheckBox.isChecked()) {
			params.put("upLog", 1);
		}
		// The picked image URIs go in as imageList, which may be an empty list.
		params.put("imageList", imageUris);

		ApiClient.getInstance().execute(FeedbackSubmitTask.class, params,
				submitListener);

		// Once the request is queued, hides the soft keyboard from whichever view has focus, if
		// any.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null && imm.isActive()) {
			if (getActivity().getCurrentFocus() != null
					&& getActivity().getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

}
