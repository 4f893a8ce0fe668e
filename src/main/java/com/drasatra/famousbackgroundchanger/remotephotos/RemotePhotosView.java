/*
 * Shows a grid of remote background images fetched as a JSON list from the image server. The
 * constructor wires the grid's click handler and calls refreshNetwork, which starts
 * ReadImageFromServerTask only while no pictures are loaded. The task checks connectivity and
 * reachability in the background, then on the UI thread either fills the grid through
 * WebImageAdapter or shows a message. The adapter stores the response's base into the shared mBase
 * field, which both thumbnail loading and the click handler prepend to each picture's relative
 * path. A click opens SetPhotoActivity with the full image URL and the cut image path given
 * earlier through setCutImageUrl.
 */
package com.drasatra.famousbackgroundchanger.remotephotos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.drasatra.famousbackgroundchanger.R;
import com.drasatra.famousbackgroundchanger.TabActivity;
import com.drasatra.famousbackgroundchanger.customgallery.SetPhotoActivity;

import java.util.ArrayList;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RemotePhotosView {
	private Context mContext;
	private GridView mGridViewWebImages;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private RelativeLayout mView;
	private String cutImageUrl;
	private TextView mTextViewMsg;

	/**
	 * Starts empty and is replaced by the server list after a successful fetch. refreshNetwork
	 * uses its size to decide whether to fetch again.
	 */
	private ArrayList<WebPictures> mWebPicture = new ArrayList<WebPictures>();

	/**
	 * Base URL from the server response, set when the adapter is built. The click handler and
	 * thumbnail loading both prefix it to relative paths.
	 */
	private String mBase;
	public RemotePhotosView(Context mContext, RelativeLayout mView) {
		this.mContext = mContext;
		this.mView = mView;
		// The loader drawable is shown while a thumbnail loads or when its URI is empty. Images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader)
				.showImageForEmptyUri(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).build();
		mImageLoader = ImageLoader.getInstance();
		mGridViewWebImages = (GridView) mView
				.findViewById(R.id.gridview_web_images);
		mTextViewMsg = (TextView) mView.findViewById(R.id.textview_msg);
		mGridViewWebImages
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Connectivity is rechecked on every click. Without a network only a toast
						// is shown and nothing opens.
						if (isNetworkAvailable()) {
							// Plain concatenation: base "dir/" plus image "a.jpg" gives
							// "dir/a.jpg". No separator is inserted, so the base and the paths
							// must fit together as they are.
							String completeURL = mBase
									+ mWebPicture.get(position).image;
							Intent intent = new Intent(mContext,
									SetPhotoActivity.class);
							// This is still null if setCutImageUrl was never called.
							intent.putExtra("editimagepath", cutImageUrl);
							intent.putExtra("galleryPath", completeURL);
							if (mWebPicture.get(position).license != null)
								intent.putExtra("license", mWebPicture.get(position).license);
							intent.putExtra("isGallery", false);
							mContext.startActivity(intent);
							TabActivity.mTabActivity.finish();
						} else {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.lable_check_internet),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		refreshNetwork();
	}

	/**
	 * Fetches only while the list is empty, so calls after a successful load do nothing. After a
	 * failed fetch the list stays empty, so the next call retries.
	 */
	public void refreshNetwork() {
		if (mWebPicture.size() < 1)
			new ReadImageFromServerTask().execute();
	}

	public void setCutImageUrl(String filePath) {
		cutImageUrl = filePath;
	}

	/**
	 * Task for reading the Server. It's made to read only once when the List is
	 * Empty
	 */
	private class ReadImageFromServerTask extends
			AsyncTask<Void, Void, ImageResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ImageResponse doInBackground(Void... params) {
			// Stays null when the device is offline, the host is unreachable or the request
			// throws. onPostExecute treats null as failure.
			ImageResponse response = null;
			if(NetworkUtils.isConnected(mContext)) {
				if(NetworkUtils.connectionReachable()) {
					// Gson maps snake_case JSON keys onto field names. The model fields here are
					// single lowercase words, so they match unchanged.
					Gson gson = new GsonBuilder()
							.setFieldNamingPolicy(
									FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
							.registerTypeAdapter(Date.class,
									new DateTypeAdapter()).create();
					RestAdapter restAdapter = new RestAdapter.Builder()
							.setEndpoint(ImageAPI.server)
							.setConverter(new GsonConverter(gson)).build();
					restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
					try {
						ImageAPI api = restAdapter.create(ImageAPI.class);
						// This synchronous Retrofit call is allowed here because doInBackground
						// runs on a worker thread.
						response = api.getImageList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(ImageResponse result) {
			// A response counts only if it has a base and at least one image. An empty list is
			// shown as a failure.
			if (result != null && result.base != null
					&& result.images != null && result.images.size() > 0) {
				String base = result.base;
				// Replacing the list stops further fetches from refreshNetwork and lets the click
				// handler index the same positions the grid shows.
				mWebPicture = result.images;
				WebImageAdapter adapter = new WebImageAdapter(mContext, base,
						mWebPicture);
				mGridViewWebImages.setVisibility(View.VISIBLE);
				mTextViewMsg.setVisibility(View.GONE);
				mGridViewWebImages.setAdapter(adapter);
			} else {
				// A failed fetch while a network is present shows the fetching message, otherwise
				// the check-internet message.
				if (isNetworkAvailable())
					mTextViewMsg
							.setText(mContext
									.getString(R.string.lable_fetching_image));
				else
					mTextViewMsg.setText(mContext
							.getString(R.string.lable_check_internet));
				mTextViewMsg.setVisibility(View.VISIBLE);
				mGridViewWebImages.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same test as NetworkUtils.isConnected but without catching exceptions. A null active network
	 * counts as not connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return false;
		} else {
			return true;
		}
	}

	public void setVisibility(boolean flag) {
		if (flag)
			mView.setVisibility(View.VISIBLE);
		else
			mView.setVisibility(View.GONE);
	}

	public class WebImageAdapter extends BaseAdapter {

		ArrayList<WebPictures> mList;
		LayoutInflater mInflater;
		Context mContext;

		public WebImageAdapter(Context mContext, String base,
				ArrayList<WebPictures> mList) {
			super();
			this.mContext = mContext;
			mInflater = LayoutInflater.from(mContext);
			this.mList = mList;
			// Writes the outer class's mBase, so the click handler only has a base once an adapter
			// has been created.
			mBase = base;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public WebPictures getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View conView, ViewGroup parent) {
			// Recycled rows are reused, so the loader call below retargets the same ImageView to
			// the new position's thumbnail.
			if (conView == null)
				conView = mInflater.inflate(R.layout.item_web_image, null);
			final ImageView imageView = (ImageView) conView
					.findViewById(R.id.imageview_web_image);

			mImageLoader.displayImage(mBase + mList.get(position).thumbnail,
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Fades each thumbnail in once it finishes loading.
							Animation anim = AnimationUtils.loadAnimation(
									view.getContext(), R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}
					});
			return conView;
		}
	}
}
