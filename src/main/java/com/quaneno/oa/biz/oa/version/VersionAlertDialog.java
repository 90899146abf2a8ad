/*
 * Shows one update offer from a CheckUpdateInfo. onCreate inflates the layout, fills in version,
 * size and description, and picks locked or closeable mode from the force flag. The caller must
 * call show() before setUpdateListener, setProgress or setStatus, because the views they use are
 * only looked up in onCreate. The caller sets the status field through setStatus and gets it back
 * in the listener's onClick; apart from the button text for 3, the dialog gives it no meaning.
 */
package com.quaneno.oa.biz.oa.version;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.core.storage.FileUtils2;

public class VersionAlertDialog extends AppCompatDialog {
	private ImageView cancelButton;
	private TextView descText, updateButton, versionText, sizeText;
	private CheckUpdateInfo updateInfo;
	public int status;
	/**
	 * 0 locks the dialog and 1 lets it close; it starts at 0, so the back key is ignored until
	 * setCloseable runs.
	 */
	private int dismissable;

	public VersionAlertDialog(Context context, CheckUpdateInfo updateInfo) {
		super(context);
		this.updateInfo = updateInfo;
	}

	/**
	 * A type other than 0 or 1 leaves the current mode unchanged.
	 */
	public void setCloseable(int type) {
		if (type == 0) {
			dismissable = type;
			cancelButton.setVisibility(View.GONE);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		} else if (type == 1) {
			dismissable = type;
			cancelButton.setVisibility(View.VISIBLE);
			setCanceledOnTouchOutside(true);
			setCancelable(true);
		}
	}

	public void setProgress(int progress) {
		Resources resources = updateButton.getContext().getResources();
		updateButton.setText(resources.getString(R.string.oa_download_progress, progress));
	}

	@Override
	public void onBackPressed() {
		if (dismissable == 0) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_dialog_update);
		descText = (TextView) findViewById(R.id.tv_content);
		updateButton = (TextView) findViewById(R.id.tv_update);
		cancelButton = (ImageView) findViewById(R.id.iv_cancel);
		versionText = findViewById(R.id.tv_version);
		sizeText = findViewById(R.id.tv_size);

		descText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// With no info the dialog closes at once, before a mode is chosen or the cancel button
		// gets a listener.
		if (updateInfo == null) {
			dismiss();
			return;
		}

		descText.setText(updateInfo.desc);
		versionText.setText(updateInfo.versionName);
		sizeText.setText(getContext().getResources().getString(R.string.oa_file_size) +
						 "："+FileUtils2.formatSize(updateInfo.fileLength));
		if (updateInfo.force) {
			setCloseable(0);
		} else{
			setCloseable(1);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setUpdateListener(final OnUpdateClickListener updateListener) {
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (updateListener != null) {
					updateListener.onClick(v, status);
				}
				// A locked dialog stays open after the click so it can keep showing download
				// progress; a closeable one closes, and that also fires onDismiss.
				if (dismissable != 0) {
					dismiss();
				}
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (updateListener != null) {
					updateListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Only 1, 2 and 3 are stored and any other value leaves status as it was; only 3 changes the
	 * button text.
	 */
	public void setStatus(int status) {
		switch (status) {
			case 1:
				this.status = 1;
				break;
			case 2:
				this.status = 2;
				break;
			case 3:
				this.status = 3;
				updateButton.setText(getContext().getResources().getString(R.string.oa_update_finish));
				break;
			default:
				break;
		}
	}

	public interface OnUpdateClickListener {
		void onClick(View view, int status);

		void onDismiss();
	}
}
