package com.pelvarix.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pelvarix.Logger;

@Deprecated
public class PelvarixNativeAdsManager {

	private static final int MAX_VPON_NATIVE_ADS_REQUESTS = 1;

	public interface Listener {
		// This method is called when the native ads manager has fetched ads.
		void onPelvarixReceiveAds();

		// This method is called by the ad manager when loading has
		// finished without any ad.
		void onPelvarixFailedToReceiveAds(PelvarixAdRequest.PelvarixErrorCode errorCode);
	};

	public PelvarixAdRequest adRequest = null;	
	public Context context;
	public String adUnitId;
	public final int adCount;
	
	/** The index of the next ad to be returned to the caller in nextNativeAd(). */
	public int nextIndex;
	public List<PelvarixNativeAd> ads;
	public Listener listener;
	public volatile boolean loading, ready;
	
	/** constructor */
	public PelvarixNativeAdsManager(Activity activity, String adUnitId, int count) {
		this((Context) activity, adUnitId, count);
	}

	/** constructor */
	public PelvarixNativeAdsManager(Context context, String adUnitId, int count) {
		this.context = context;
		this.adUnitId = adUnitId;
		// The requested count is capped at MAX_VPON_NATIVE_ADS_REQUESTS, so a count of 5 becomes
		// 1; a zero or negative count is kept as given.
		adCount = Math.min(count, MAX_VPON_NATIVE_ADS_REQUESTS);
		ads = Collections.synchronizedList(new ArrayList<PelvarixNativeAd>());
		loading = false;
		ready = false;
		Logger.error("PelvarixNativeAdsManager",
				"**** THIS CLASS WILL BE DEPRECATED SOON ****");
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Load PelvarixNativeAds. The success or failure of the ad load will be
	 *  returned to your receiver's
	 * onPelvarixReceiveAds() and onPelvarixFailedToReceiveAds(errorCode) methods.
	 * 
	 * After this method is called, {@link #isLoading()} will return true until
	 * a response is received.
	 */
	public void loadAds(PelvarixAdRequest adRequest) {
		Logger.debug("PelvarixNativeAdsManager", "call loadAds");
		// Cleared before the loading check, so a call made while a load is running still reports
		// not ready until that load completes.
		ready = false;
		// A second call during a load is ignored and its request is not stored; the running load
		// keeps using the earlier request.
		if (loading) {
			Logger.warn("PelvarixNativeAdsManager",
					"call loadAds method, but isLoading == true");
			return;
		}
		loading = true;
		this.adRequest = adRequest;

		ExecutorService executor = Executors.newCachedThreadPool();
		DownLoadNativeAds downLoadNativeAds = new DownLoadNativeAds(context,
				adUnitId, "TW", executor, adCount);
		downLoadNativeAds.loadAll();
		// Stops new tasks only; already queued ad loads still run, and the watcher thread below
		// polls for their end.
		executor.shutdown();

		Logger.info("PelvarixNativeAdsManager",
				"ExecutorService is not entered executorService.isTerminated() yet");
		// Watches the executor and logs once it has terminated.
		new Thread(new Runnable() {
			public boolean running = true;

			public void stop() {
				running = false;
			}

			@Override
			public void run() {
				// Polls every 200 ms and only logs; ready and loading are set by checkCompletion,
				// not here.
				while (running) {
					if (executor.isTerminated()) {
						Logger.info("PelvarixNativeAdsManager",
								"ExecutorService enter executorService.isTerminated() ");
						stop();
					} else {
						try {
							// Waiting for the completion of processing
							// the ads.
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Return the number of ads that have been downloaded by loadAds.
	 */
	public int getUniqueNativeAdCount() {
		return ads.size();
	}

	/**
	 * Return the next ad, cycling through the loaded ads, or null if no
	 * ads are loaded.
	 * 
	 * @return The next ad, or null if none is available.
	 */
	public PelvarixNativeAd nextNativeAd() {
		if (ads.size() == 0) {
			return null;
		}

		int index = nextIndex;
		nextIndex++;
		// Wraps around the loaded list: with 3 ads, calls 0,1,2 return the originals and call 3
		// returns a copy of ads.get(0).
		PelvarixNativeAd result = ads.get(index % ads.size());
		// Only the first pass hands out the stored instances; later passes return new
		// PelvarixNativeAd objects built from them.
		if (index >= ads.size()) {
			// Ads that were already handed out are returned as copies.
			result = new PelvarixNativeAd(result);
		}
		return result;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Returns true once a response to the latest
	 * {@link #loadAds(PelvarixAdRequest)} call was received.
	 */
	public boolean isReady() {
		return ready;
	}

	public class DownLoadNativeAds implements PelvarixAdListener {
		public final PelvarixNativeAdsManager manager;

		public Context context;
		public String adUnitId;

		public volatile int successCount = 0;
		public volatile int failureCount = 0;

		// This executor controls the loading of individual ads.
		public Executor executor;

		public int count;
		public ArrayList<PelvarixNativeAd> loadedAds;

		private DownLoadNativeAds(Context context, String adUnitId,
				String region, Executor executor, int count) {
			this.manager = PelvarixNativeAdsManager.this;
			this.context = context;
			this.adUnitId = adUnitId;
			this.executor = executor;
			// Always one ad per load, whatever count was passed in; loadAll and checkCompletion
			// both rely on this field.
			this.count = 1;
			loadedAds = new ArrayList<PelvarixNativeAd>(this.count);
		}

		public void loadAll() {
			for (int i = 0; i < count; i++) {
				executor.execute(new Runnable() {

					@Override
					public void run() {
						// Each ad is created on an executor thread, but loadAd is posted to the
						// main looper.
						final PelvarixNativeAd ad = new PelvarixNativeAd(context,
								adUnitId);
						ad.setAdListener(self);
						new Handler(context.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										// The ad is added to loadedAds only after loadAd returns,
										// so a callback delivered synchronously inside loadAd
										// would not find it and would be dropped with a warning.
										ad.loadAd(manager.adRequest);
										synchronized (self) {
											loadedAds.add(ad);
										}
									}
								});
					}
				});
			}
		}

		@Override
		public void onPelvarixReceiveAd(PelvarixAd ad) {
			synchronized (self) {
				PelvarixNativeAd nativeAd = (PelvarixNativeAd) ad;
				// Callbacks for ads not in loadedAds are only logged and do not count toward
				// completion.
				if (loadedAds.contains(nativeAd)) {
					Logger.debug("DownLoadNativeAds",
							"onPelvarixReceiveAd(PelvarixAd ad) : Arrays.asList(nativeAdsArray).contains(ad) return true");
					successCount++;
					checkCompletion(count);
				} else {
					Logger.warn("DownLoadNativeAds",
							"onPelvarixReceiveAd(PelvarixAd ad) : Arrays.asList(nativeAdsArray).contains(ad) return false");
				}
			}
		}

		@Override
		public void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode) {
			synchronized (self) {
				PelvarixNativeAd nativeAd = (PelvarixNativeAd) ad;
				if (loadedAds.contains(nativeAd)) {
					Logger.debug("DownLoadNativeAds",
							"onPelvarixFailedToReceiveAd(...) : Arrays.asList(nativeAdsArray).contains(ad) return true");
					// Failed ads are removed so only received ads are copied into manager.ads.
					loadedAds.remove(ad);
					failureCount++;
					checkCompletion(count);
				} else {
					Logger.warn("DownLoadNativeAds",
							"onPelvarixFailedToReceiveAd(...) : Arrays.asList(nativeAdsArray).contains(ad) return false");
				}
			}
		}

		/**
		 * Runs inside the synchronized(self) blocks; it acts only when every requested ad has
		 * reported, e.g. 1 success + 0 failures for a total of 1.
		 */
		public final void checkCompletion(int total) {
			if (successCount + failureCount != total) {
				return;
			}
			// Replaces the synchronized list from the constructor with a plain ArrayList copy,
			// resetting nothing else, so nextIndex continues from its previous value.
			manager.ads = new ArrayList<PelvarixNativeAd>(loadedAds);
			if (manager.ads.size() == 0) {
				manager.ready = true;
				manager.loading = false;
				// Without a listener the caller polls isReady().
				if (manager.listener != null)
					manager.listener.onPelvarixFailedToReceiveAds(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
			} else {
				manager.ready = true;
				manager.loading = false;
				if (manager.listener != null)
					manager.listener.onPelvarixReceiveAds();
			}
		}

		/**
		 * Used both as the ad listener and as the lock guarding loadedAds and the counters.
		 */
		public final DownLoadNativeAds self = this;

		@Override
		public void onPelvarixPresentScreen(PelvarixAd ad) {
			// Do nothing.
		}

		@Override
		public void onPelvarixDismissScreen(PelvarixAd ad) {
			// Do nothing.
		}

		@Override
		public void onPelvarixLeaveApplication(PelvarixAd ad) {
			// Do nothing.
		}
	}
}
