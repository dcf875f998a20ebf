package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.data.model.MessageInfo;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.OrderCommentService;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

/**
 * The comment conversation of one order (extras "orderId": the server order id, "displayOrderId":
 * the number shown). Comments are synced from the server when the screen opens; a sent comment is
 * added to the list.
 */
public class OrderCommentActivity extends BaseActivity {

	int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comments);
		initToolbar();
		orderId = getIntent().getIntExtra("orderId", 0);
		setToolbarTitle("Order " + getIntent().getIntExtra("displayOrderId", 0));
		findViewById(R.id.btnSendComment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText commentInput = (EditText) findViewById(R.id.editTxtOrderComment);
				String text = commentInput.getText().toString();
				if (!AppUtil.isBlank(text)) {
					MessageInfo comment = new MessageInfo();
					comment.setHeight(orderId);
					comment.setTitle(text);
					comment.setDate(new Date());
					comment.setComment("CS");
					commentInput.setText("");
					new CommentTask(OrderCommentActivity.this, comment).execute();
				}
			}
		});
		new CommentTask(this, null).execute();
	}

	void showComments() {
		((ListView) findViewById(R.id.listViewOrderComments)).setAdapter(
				new OrderCommentAdapter(new OrderCommentService(this).getComments(orderId), this, null));
	}

	/**
	 * Sends the given comment, or with none syncs the order's comments; then shows the list.
	 */
	class CommentTask extends BaseTask {
		MessageInfo comment;
		String errorMessage;

		CommentTask(Activity activity, MessageInfo comment) {
			super(activity, true);
			this.comment = comment;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (comment != null) {
					new OrderCommentService(appContext).sendComment(comment);
				} else {
					new OrderCommentService(appContext).syncOrderComments(orderId);
				}
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (errorMessage != null) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
			showComments();
		}
	}
}
