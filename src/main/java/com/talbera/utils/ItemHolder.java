/*
 * A plain holder of three view references with getters and setters and no logic. Each field is
 * null until its setter runs, and nothing checks that the three views belong to the same cell.
 */
package com.talbera.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Views of one photo cell: its container, the image and the progress bar shown while the image
 * loads.
 */
public class ItemHolder {
	private View mainContainer;
	private ImageView imageView;
	private ProgressBar progressBar;

	public View getMainContainer() {
		return mainContainer;
	}

	public void setMainContainer(View mainContainer) {
		this.mainContainer = mainContainer;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
}
