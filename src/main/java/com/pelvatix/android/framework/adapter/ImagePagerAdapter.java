/*
 * Endless image carousel built on a ViewPager with a small fixed number of pages, three by
 * default. The pager always comes to rest on the center page. When a scroll settles on a
 * neighbour, the shared offset moves one image left or right, the pager jumps back to the center
 * without animation, and every live page is rebound to its new image. A page's image is offset
 * plus page position minus center, wrapped to the image count. Per-page views, progress bars and
 * loaded bitmaps sit in arrays indexed by pager position, and the optional listeners are told of
 * loads, clicks, resets and image changes.
 */
package com.pelvatix.android.framework.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelvatix.android.framework.util.MathUtils;
import com.pelvatix.android.framework.widget.SizingImageView;
import com.pelvatix.android.framework.widget.ZoomableImageViewPager;
import com.pelvatix.android.framework.widget.ZoomableSizingImageView;
import com.pelvatix.android.framework.widget.entity.ImageEntity;
import com.pelvatix.android.framework.widget.smartimageview.SmartImage;
import com.pelvatix.android.framework.widget.smartimageview.SmartImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener {

	public interface OnImageChangeListener {

		public void onReset(final SizingImageView imageView);

		public void onImageChanged(final int offset, final int imageCount,
				final ImageEntity imageEntity);
	}

	public interface OnImageClickListener {

		public void onClick(final int imageIndex, final ImageEntity imageEntity);
	}

	public interface OnLoadImageListener {

		public void onLoadStarted(final int imageIndex,
				final ImageEntity imageEntity);

		public void onLoadCompleted(final int imageIndex,
				final ImageEntity imageEntity, final Bitmap bitmap);
	}

	private static final int DEFAULT_PAGE_COUNT = 3;

	private ViewPager mViewPager;

	private int mPageCount = DEFAULT_PAGE_COUNT;
	/**
	 * Recomputed in the constructor; integer division puts the center at 1 for three pages and at
	 * 2 for four.
	 */
	private int mCenterPosition = (mPageCount / 2);
	private int mOffset = 0;

	private List<ImageEntity> mImages;
	private int mImageCount;
	private String mImageSize;
	private String mImageType;

	private LayoutInflater mLayoutInflater;

	/**
	 * Slots are filled in instantiateItem and cleared in destroyItem, so updateAllImages touches
	 * only pages the pager holds; bitmaps are kept after a page is destroyed.
	 */
	private SizingImageView[] mImageViews;
	private Bitmap[] mImageBitmaps;
	private ProgressBar[] mProgressBars;

	private int mLayoutResId;
	private int mImageViewResId;

	private Integer mPlaceHolderResId;
	private Integer mProgressResId;

	private OnImageClickListener mOnImageClickListener;
	private OnImageChangeListener mOnImageChangeListener;
	private OnLoadImageListener mOnLoadImageListener;

	private int mFocusedPosition;

	public ImagePagerAdapter(final Context context, final ViewPager viewPager,
			final List<ImageEntity> images, final String imageSize,
			final String imageType, final int layoutResId,
			final int imageViewResId, final Integer placeHolderResId,
			final Integer progressResId) {
		this(context, viewPager, images, imageSize, imageType, layoutResId,
				imageViewResId, placeHolderResId, progressResId,
				DEFAULT_PAGE_COUNT);
	}

	public ImagePagerAdapter(final Context context, final ViewPager viewPager,
			final List<ImageEntity> images, final String imageSize,
			final String imageType, final int layoutResId,
			final int imageViewResId, final Integer placeHolderResId,
			final Integer progressResId, final int pageCount) {

		mPageCount = pageCount;
		mCenterPosition = (mPageCount / 2);
		mImages = images;
		// The count is read once, so later changes to the list do not change the wrap-around. With
		// an empty list, the modulo in moveLeft and moveRight throws ArithmeticException.
		mImageCount = images.size();
		mImageSize = imageSize;
		mImageType = imageType;
		mLayoutInflater = LayoutInflater.from(context);
		mImageViews = new SizingImageView[mPageCount];
		mImageBitmaps = new Bitmap[mPageCount];
		mProgressBars = new ProgressBar[mPageCount];
		mLayoutResId = layoutResId;
		mImageViewResId = imageViewResId;
		mPlaceHolderResId = placeHolderResId;
		mProgressResId = progressResId;

		setViewPager(viewPager);
	}

	public void setViewPager(final ViewPager viewPager) {
		mViewPager = viewPager;
		// The adapter must be set first; the pager can move to the center item only once it knows
		// the page count. That move is made before the listener is set, so the focus is set here.
		mViewPager.setAdapter(this);
		mViewPager.setCurrentItem(mCenterPosition);
		mFocusedPosition = mCenterPosition;
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final View layout = mLayoutInflater.inflate(mLayoutResId, container,
				false);
		container.addView(layout);
		final SizingImageView image = (SizingImageView) layout
				.findViewById(mImageViewResId);
		mImageViews[position] = image;

		// Only the center page is wired to the zoomable pager, letting a zoomed image decide
		// whether a swipe may change page.
		if ((position == mCenterPosition)
				&& (image instanceof ZoomableSizingImageView)
				&& (mViewPager instanceof ZoomableImageViewPager)) {
			((ZoomableImageViewPager) mViewPager)
					.setOnTouchRequest(new ZoomableImageViewPager.OnTouchRequest() {

						@Override
						public boolean canChangePage(final boolean goToLeft) {
							return ((ZoomableSizingImageView) image)
									.canChangePage(goToLeft);
						}
					});
		}

		if (mProgressResId != null) {
			mProgressBars[position] = (ProgressBar) layout
					.findViewById(mProgressResId);
		}
		formatImage(image, mProgressBars[position], position);

		return layout;
	}

	private void formatImage(final SizingImageView image,
			final ProgressBar progressBar, final int position) {
		// The index is fixed at bind time and captured by the click and load callbacks, which
		// therefore report the image this page held when it was bound.
		final int imageIndex = getImageIndex(position);

		if (progressBar != null) {
			image.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		final ImageEntity imageEntity = mImages.get(imageIndex);
		if (mOnLoadImageListener != null) {
			mOnLoadImageListener.onLoadStarted(imageIndex, imageEntity);
		}
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (mOnImageClickListener != null) {
					mOnImageClickListener.onClick(imageIndex, imageEntity);
				}
			}
		});
		image.setOnLoadImageCompleteListener(new SmartImageView.OnLoadImageCompleteListener() {

			@Override
			public void onLoadFailed(final SmartImage smartImage) {
				// nothing for now
			}

			@Override
			public void onLoadComplete(final SmartImage smartImage,
					Bitmap bitmap) {
				if (mOnLoadImageListener != null) {
					mOnLoadImageListener.onLoadCompleted(imageIndex,
							imageEntity, bitmap);
				}
				// Stored by page slot, not image index; after a rebind the slot keeps the earlier
				// bitmap until the new load completes.
				mImageBitmaps[position] = bitmap;
				image.setVisibility(View.VISIBLE);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		image.setImageEntity(imageEntity, mImageSize, mImageType,
				mPlaceHolderResId);

		if (mOnImageChangeListener != null) {
			mOnImageChangeListener.onReset(image);
		}
	}

	private void updateAllImages() {
		for (int i = 0; i < mImageViews.length; i++) {
			if (mImageViews[i] != null) {
				formatImage(mImageViews[i], mProgressBars[i], i);
			}
		}
	}

	/**
	 * Steps back one image with wrap-around: with 5 images, offset 0 becomes -1, then 4.
	 */
	public void moveLeft() {
		mOffset--;
		if (mOffset < 0) {
			mOffset += mImageCount;
			mOffset %= mImageCount;
		}
		updateAllImages();
	}

	/**
	 * With 5 images, offset 4 becomes 5 and wraps to 0.
	 */
	public void moveRight() {
		mOffset++;
		mOffset %= mImageCount;
		updateAllImages();
	}

	public ImageEntity getCurrentImageEntity(final int pagerPosition) {
		final int imageIndex = getImageIndex(pagerPosition);
		return mImages.get(imageIndex);
	}

	public Bitmap getCurrentBitmap(final int pagerPosition) {
		return mImageBitmaps[pagerPosition];
	}

	/**
	 * Example with 5 images, center 1 and offset 2: page 0 shows image 1, page 1 image 2, page 2
	 * image 3.
	 */
	private int getImageIndex(final int pagerPosition) {
		return MathUtils.modPositive(mOffset + pagerPosition - mCenterPosition,
				mImageCount);
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position,
			final Object object) {
		container.removeView((View) object);
		mImageViews[position] = null;
		mProgressBars[position] = null;
	}

	public int getOffset() {
		return mOffset;
	}

	/**
	 * Sets the offset without rebinding pages or wrapping the value; the new images appear only
	 * once pages are formatted again.
	 */
	public void setOffset(final int offset) {
		mOffset = offset;
	}

	public void setOnImageClickListener(final OnImageClickListener onClickListener) {
		mOnImageClickListener = onClickListener;
	}

	public void setOnLoadImageListener(final OnLoadImageListener onLoadListener) {
		mOnLoadImageListener = onLoadListener;
	}

	public void setOnImageChangeListener(final OnImageChangeListener onChangeListener) {
		mOnImageChangeListener = onChangeListener;
	}

	/**
	 * Acts only once scrolling stops. The page chosen in onPageSelected is compared with the
	 * center, the offset shifts one way, and the pager is put back on the center so the carousel
	 * never reaches an end.
	 */
	@Override
	public void onPageScrollStateChanged(final int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (mFocusedPosition < mCenterPosition) {
				moveLeft();
			} else if (mFocusedPosition > mCenterPosition) {
				moveRight();
			}
			if (mViewPager != null) {
				mViewPager.setCurrentItem(mCenterPosition, false);
				if (mOnImageChangeListener != null) {
					// With the offset kept in range by moveLeft and moveRight, the center page's
					// index equals mOffset, so this is the image now shown.
					mOnImageChangeListener.onImageChanged(mOffset, mImageCount,
							mImages.get(mOffset));
				}
			}
		}
	}

	@Override
	public void onPageScrolled(final int position, final float posOffset,
			final int posOffsetPixel) {
		// nothing for now
	}

	@Override
	public void onPageSelected(final int position) {
		// Only records the page; the offset shift waits for the idle state so pages are not
		// rebound mid-swipe.
		mFocusedPosition = position;
	}
}
