/*
 * Sets up application-wide image loading at startup: onCreate turns on logging, configures the
 * shared ImageLoader singleton, then builds three display option sets that other classes read from
 * the static fields. Each option set uses one placeholder drawable for the loading, empty-URI and
 * failure cases, and caches images in memory and on disk.
 */
package com.fenvero.qq51.base;

import android.content.Context;

import com.fenvero.qq51.R;
import com.fenvero.qq51.utils.L;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.litepal.LitePalApplication;

public class BaseApplication extends LitePalApplication {

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions headOptions;
	public static DisplayImageOptions options;
	public static DisplayImageOptions advOptions;


	@Override
	public void onCreate() {
		
		initLog();
		//初始化图片加载参数
		initImageLoader(getApplicationContext());

		options = optionsInit(0);
		headOptions = optionsInit(1);
		advOptions = optionsInit(2);
	}

	/**
	 * Flag 0 gives options, 1 gives headOptions and 2 gives advOptions; any other flag leaves the
	 * image id at 0.
	 */
	private DisplayImageOptions optionsInit(int flag){
		int imgId = 0;
		if(flag == 0){
			imgId = R.drawable.head_portrait_img;
		}else if (flag == 1){
			imgId = R.drawable.head_img;
		}else if(flag == 2){
			imgId = R.drawable.adv_img;
		}

		return new DisplayImageOptions.Builder()
				.showStubImage(imgId) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(imgId) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(imgId) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build();
	}

	private void initImageLoader(Context context) {
		// LIFO order loads the most recently requested images first, and disk-cache files are
		// named by the MD5 hash of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(
						new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();

		ImageLoader.getInstance().init(config);
	}

	private void initLog() {
		L.isDebug = true;
	}
}
