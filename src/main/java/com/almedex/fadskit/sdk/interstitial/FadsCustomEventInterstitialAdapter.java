/*
 * Wraps one custom-event interstitial, built by a factory from a class name, and forwards bidding,
 * load, show, win/loss and invalidate calls to it. It also turns the interstitial's listener
 * callbacks into InterstitialState updates on an ObservableManager. Each callback posts its state
 * change through TaskExecutor.runOnUiThread, and that work does nothing while no locator has been
 * set, so setServiceLocator must come before loading for any state to be published. AtomicBoolean
 * flags on the adapter make the bidding-error, bidding-loaded, failed and impression states fire
 * at most once per adapter, and the loaded state at most once until a dismiss or expiry clears it.
 */
package com.almedex.fadskit.sdk.interstitial;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.common.ObservableManager;
import com.almedex.fadskit.sdk.common.TaskExecutor;
import com.almedex.fadskit.sdk.common.system.ObjectActivity;
import com.almedex.fadskit.sdk.factories.FadsCustomEventInterstitialAdapterFactory;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.models.InterstitialState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class FadsCustomEventInterstitialAdapter {
  /**
   * Null when the factory threw in the constructor, or after onInvalidate succeeded; every
   * forwarding method checks it or relies on an enclosing catch.
   */
  @Nullable private FadsCustomEventInterstitial customEventInterstitial;
  private String className = "";
  private final TaskExecutor taskExecutor;
  /**
   * Set by the first onInterstitialLoaded and cleared by dismiss or expiry; it gates
   * showInterstitial and blocks FAILED reports while an ad is loaded.
   */
  private final AtomicBoolean isInterstitialLoaded = new AtomicBoolean();
  /**
   * Never cleared, so at most one FAILED state is published per adapter.
   */
  private final AtomicBoolean isInterstitialFailed = new AtomicBoolean(false);
  /**
   * Replaced in the constructor by a TreeMap copy, so later changes to the caller's map are not
   * seen, and logged extras print in key order.
   */
  private Map<String, String> serverExtras = new TreeMap<>();
  private Map<String, Object> localExtras = new HashMap<>();
  /**
   * Volatile because callbacks read it on the UI thread while setServiceLocator may run on another
   * thread.
   */
  @Nullable private volatile ObservableManager fadsKitServiceLocator = null;
  /**
   * Weak handle passed to the wrapped interstitial; the strong interstitialListener field keeps
   * its target reachable.
   */
  @Nullable private volatile WeakReference<FadsCustomEventInterstitial.FadsCustomEventInterstitialListener> fadsCustomEventInterstitialListener = null;
  @Nullable private volatile FadsCustomEventInterstitial.FadsCustomEventInterstitialListener interstitialListener = null;

  // flag to check isInterBiddingError state
  private final AtomicBoolean isInterBiddingError = new AtomicBoolean(false);
  // flag to check isInterBiddingLoaded state
  private final AtomicBoolean isInterBiddingLoaded = new AtomicBoolean(false);
  /**
   * Guards the single IMPRESSION state; never reset.
   */
  private final AtomicBoolean isImpressionReceived = new AtomicBoolean(false);

  public FadsCustomEventInterstitialAdapter(
      @NonNull final String className,
      @NonNull final Map<String, Object> localExtras,
      @NonNull final Map<String, String> serverExtras,
      @NonNull final TaskExecutor taskExecutor) {
    // These assignments sit outside the try, so className, extras and executor are valid even when
    // creating the interstitial fails.
    this.className = className;
    this.serverExtras = new TreeMap<>(serverExtras);
    this.localExtras = localExtras;
    this.taskExecutor = taskExecutor;
    try {
      isInterstitialLoaded.set(false);
      isInterstitialFailed.set(false);
      isInterBiddingLoaded.set(false);
      isInterBiddingError.set(false);
      isImpressionReceived.set(false);
      // The adapter also keeps a strong reference to this listener, so it lives as long as the
      // adapter. The state flags it reads are adapter fields, so every
      // listener created here shares them.
      interstitialListener = fadsCustomEventInterstitial();
      fadsCustomEventInterstitialListener = new WeakReference<>(interstitialListener);
      // If the factory throws, the catch below logs it and customEventInterstitial stays null,
      // while the listener built above already exists.
      customEventInterstitial =
              FadsCustomEventInterstitialAdapterFactory.Companion.create(className);
      // At this point the locator field is still null, so this call registers nothing;
      // registration only happens if addLifeCycleManager is called again after setServiceLocator.
      addLifeCycleManager();
      LogManager.Companion.log(LogMessages.INTERSTITIAL_TRY_TO_CREATE_ADAPTER.getText(),
              className,
              serverExtras.toString());
    } catch (Throwable e) {
      LogManager.Companion.log(LogMessages.INTERSTITIAL_ADAPTER_FAILED.getText(),
              className,
              serverExtras.toString(),
              e);
    }
  }

  /**
   * Builds a fresh listener; every instance reads and writes the same adapter flags, so a
   * once-only state reported through one listener is suppressed for all of them.
   */
  @NonNull
  private FadsCustomEventInterstitial.FadsCustomEventInterstitialListener fadsCustomEventInterstitial() {
    return new FadsCustomEventInterstitial.FadsCustomEventInterstitialListener() {
      @Override
      public void onBiddingError(@NonNull final LogMessages error,
                                 @NonNull final String errorMessage) {
        // The state change runs later on the UI thread, while the log below runs at once on the
        // calling thread, so the log can appear before the state is published.
        taskExecutor.runOnUiThread(new kotlin.jvm.functions.Function0<Unit>() {
          @Override
          public Unit invoke() {
            if (fadsKitServiceLocator != null) {
              if (!isInterBiddingError.get()) {
                isInterBiddingError.set(true);
                // Bidding errors and bidding results both publish BIDDING; here the model slot is
                // null and the error slot holds the LogMessages value, the reverse of
                // onBiddingLoaded.
                fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.BIDDING, className, error, null, null));
              }
            }
            return Unit.INSTANCE;
          }
        });
        LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR.getText(),
                className, errorMessage, localExtras.toString(), serverExtras.toString());
      }

      @Override
      public void onBiddingLoaded(@Nullable final BiddingDataModel biddingDataModel) {
        taskExecutor.runOnUiThread(new kotlin.jvm.functions.Function0<Unit>() {
          @Override
          public Unit invoke() {
            if (fadsKitServiceLocator != null) {
              // Only the first bidding result is published; a second loadBidding on the same
              // adapter cannot publish another because this flag is never reset.
              if (!isInterBiddingLoaded.get()) {
                isInterBiddingLoaded.set(true);
                fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(biddingDataModel,
                        InterstitialLoadingState.BIDDING, className, null, null, null));
                LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_OK.getText(),
                        className, biddingDataModel, localExtras.toString(), serverExtras.toString());
              }
            }
            return Unit.INSTANCE;
          }
        });
      }

      @Override
      public void onInterstitialClicked() {
        taskExecutor.runOnUiThread(new kotlin.jvm.functions.Function0<Unit>() {
          @Override
          public Unit invoke() {
            if (fadsKitServiceLocator != null) {
              // Not guarded by a flag, so every click publishes a CLICKED state.
              fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.CLICKED, className, null, null, null));
            }
            return Unit.INSTANCE;
          }
        });
        LogManager.Companion.log(LogMessages.INTERSTITIAL_CLICKED.getText(),
                className, serverExtras.toString());
      }

      @Override
      public void onInterstitialDismissed() {
        taskExecutor.runOnUiThread(new kotlin.jvm.functions.Function0<Unit>() {
          @Override
          public Unit invoke() {
            if (fadsKitServiceLocator != null) {
              // Clearing the loaded flag makes showInterstitial a no-op again and allows a later
              // onInterstitialLoaded to publish LOADED a second time.
              isInterstitialLoaded.set(false);
              fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.DISMISSED, className, null, null, null));
            }
            return Unit.INSTANCE;
          }
        });
        LogManager.Companion.log(LogMessages.INTERSTITIAL_DISMISSED.getText(),
                className, localExtras.toString(), serverExtras.toString(), fadsKitServiceLocator);
      }

      @Override
      public void onInterstitialExpired() {
        taskExecutor.runOnUiThread(new kotlin.jvm.functions.Function0<Unit>() {
          @Override
          public Unit invoke() {
            if (fadsKitServiceLocator != null) {
              isInterstitialLoaded.set(false);
              fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.EXPIRED, className, null, null, null));
            }
            return Unit.INSTANCE;
          }
        });
        LogManager.Companion.log(LogMessages.INTERSTITIAL_EXPIRED.getText(),
                className, serverExtras.toString());
      }

      @Override
      public void onInterstitialFailed(
              @Nullable final LogMessages errorCode) {
        taskExecutor.runOnUiThread(new kotlin.jvm.functions.Function0<Unit>() {
          @Override
          public Unit invoke() {
            if (fadsKitServiceLocator != null) {
              // Example: loaded, then failed publishes nothing; loaded, dismissed, then failed
              // publishes FAILED, provided no earlier failure already set isInterstitialFailed.
              if (!isInterstitialFailed.get() && !isInterstitialLoaded.get()) {
                isInterstitialFailed.set(true);
                fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.FAILED, className, errorCode, null, null));
              }
            }
            return Unit.INSTANCE;
          }
        });
        LogManager.Companion.log(LogMessages.INTERSTITIAL_REQUEST_FAILED.getText(),
                className,
                serverExtras.toString(),
                errorCode != null ? errorCode.getText() : null);

      }

      @Override
      public void onInterstitialImpression() {
        taskExecutor.runOnUiThread(new kotlin.jvm.functions.Function0<Unit>() {
          @Override
          public Unit invoke() {
            if (fadsKitServiceLocator != null) {
              // the impression state is reported only once per adapter
              if (!isImpressionReceived.get()) {
                isImpressionReceived.set(true);
                // Revenue and creative id stay null when the interstitial has already been
                // invalidated.
                String cpm = null, creativeId = null;
                if (customEventInterstitial != null) {
                  cpm = customEventInterstitial.getRevenue();
                  creativeId = customEventInterstitial.getCreativeId();
                }
                fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.IMPRESSION, className, null, cpm, creativeId));
              }
              // Logged on every impression while a locator is set, even though the state itself is
              // published only once.
              LogManager.Companion.log(LogMessages.INTERSTITIAL_IMPRESSION.getText(), className, serverExtras.toString());
            }
            return Unit.INSTANCE;
          }
        });

      }

      @Override
      public void onInterstitialLoaded() {
        taskExecutor.runOnUiThread(new kotlin.jvm.functions.Function0<Unit>() {
          @Override
          public Unit invoke() {
            if (fadsKitServiceLocator != null) {
              if (!isInterstitialLoaded.get()) {
                isInterstitialLoaded.set(true);
                // Local copy taken on the UI thread; the revenue and creative id reads below still
                // go through the field.
                FadsCustomEventInterstitial interstitial = customEventInterstitial;
                String cpm = null;
                String creativeId = null;
                if (interstitial != null) {
                  cpm = customEventInterstitial.getRevenue();
                  creativeId = customEventInterstitial.getCreativeId();
                }
                isInterstitialLoaded.set(true);
                fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.LOADED, className, null, cpm, creativeId));
                LogManager.Companion.log(LogMessages.INTERSTITIAL_REQUEST_SUCCESS.getText(),
                        className, cpm, creativeId, serverExtras.toString());
              }
            }
            return Unit.INSTANCE;
          }
        });
        // Logged on the calling thread for every callback, whether or not LOADED was actually
        // published.
        LogManager.Companion.log(LogMessages.CURRENT_INTERSTITIAL_STATE.getText(), InterstitialLoadingState.LOADED, className);
      }

      @Override
      public void onInterstitialShown() {
        taskExecutor.runOnUiThread(new kotlin.jvm.functions.Function0<Unit>() {
          @Override
          public Unit invoke() {
            if (fadsKitServiceLocator != null) {
              fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.SHOWN, className, null, null, null));
            }
            return Unit.INSTANCE;
          }
        });
        LogManager.Companion.log(LogMessages.INTERSTITIAL_SHOWN.getText(),
                className, serverExtras.toString());
      }

      // Leaving the application publishes no state.
      @Override
      public void onLeaveApplication() {
      }
    };
  }

  /**
   * Hands the interstitial's lifecycle listener to the locator; it needs both the locator and the
   * interstitial, otherwise it silently does nothing.
   */
  public void addLifeCycleManager() {
    try {
      if (fadsKitServiceLocator != null && customEventInterstitial != null) {
        fadsKitServiceLocator.addLifeCycleManager(customEventInterstitial.getLifecycleListener());
      }
    } catch (Exception e) {
      LogManager.Companion.log(LogMessages.LIFECYCLE_LISTENER_STATE_IS.getText(), e.getLocalizedMessage());
    }
  }

  @Nullable
  public FadsCustomEventInterstitial customEventInterstitial() {
    return customEventInterstitial;
  }


  /**
   * True only when the loaded flag is set, the interstitial still exists and the interstitial
   * itself reports ready; a dismissed, expired or invalidated ad gives false.
   */
  public boolean interstitialLoadedStateLoaded() {
    return isInterstitialLoaded.get() && customEventInterstitial != null && customEventInterstitial.isReady();
  }

  public void loadBidding() {
    try {
      // Each bidding request installs a new listener and weak handle; the earlier listener stays
      // usable because it shares the adapter's flags.
      interstitialListener = fadsCustomEventInterstitial();
      fadsCustomEventInterstitialListener = new WeakReference<>(interstitialListener);
      if (fadsCustomEventInterstitialListener != null && fadsCustomEventInterstitialListener.get() != null) {
        // With a null interstitial this call throws, and the catch turns that into an
        // onBiddingError report.
        customEventInterstitial.loadBidding(fadsCustomEventInterstitialListener.get(), this.localExtras, this.serverExtras);
        LogManager.Companion.log(LogMessages.INTERSTITIAL_REQUEST_TO_LOAD_BIDDING.getText(),
                className,
                localExtras,
                serverExtras);
      }
    } catch (Throwable e) {
      LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR.getText(),
              className, serverExtras, e.getLocalizedMessage());
      // Reads the strong field rather than the weak handle, so the error report does not depend on
      // the weak reference still being set.
      FadsCustomEventInterstitial.FadsCustomEventInterstitialListener listener = interstitialListener;
      if (listener != null) {
        listener.onBiddingError(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR, String.valueOf(e.getLocalizedMessage()));
      }
    }
  }

  public void loadInterstitial(@NonNull final ObjectActivity activity) {
    try {
      // A missing locator or activity is reported as a failure through the listener; with no
      // locator, that failure only reaches the log because the UI-thread work skips the state
      // update.
      if (fadsKitServiceLocator == null || activity.getActivity() == null) {
        if (fadsCustomEventInterstitialListener != null && fadsCustomEventInterstitialListener.get() != null) {
          fadsCustomEventInterstitialListener.get().onInterstitialFailed(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR);
        }
      } else {
        if (fadsCustomEventInterstitialListener != null && fadsCustomEventInterstitialListener != null && fadsCustomEventInterstitialListener.get() != null) {
          customEventInterstitial.loadInterstitial(activity.getActivity(), fadsCustomEventInterstitialListener.get(), this.localExtras, this.serverExtras);
        }
      }
      // Logged on both branches, including the failure path above.
      LogManager.Companion.log(LogMessages.INTERSTITIAL_REQUEST_TO_LOAD.getText(),
              className, serverExtras.toString());
    } catch (Throwable throwable) {
      LogManager.Companion.log(LogMessages.INTERNAL_ERROR.getText(),
              className, throwable.getLocalizedMessage(), serverExtras.toString());
      // Any exception from the wrapped load, including a null interstitial, is reported as an
      // INTERNAL_ERROR failure.
      if (fadsCustomEventInterstitialListener != null && fadsCustomEventInterstitialListener.get() != null) {
        fadsCustomEventInterstitialListener.get().onInterstitialFailed(LogMessages.INTERNAL_ERROR);
      }
    }
  }

  /**
   * Without a wrapped interstitial, the loss is sent through the bid's own notification object
   * when one exists.
   */
  public void notifyBidderLoss(BiddingDataModel biddingDataModel) {
    try {
      if (customEventInterstitial != null) {
        customEventInterstitial.notifyBidderLoss();
      } else {
        if (biddingDataModel != null) {
          if (biddingDataModel.getBidWithNotification() != null)
            biddingDataModel.getBidWithNotification().notifyLoss();
        }
      }
    } catch (Throwable e) {
      LogManager.Companion.log(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.getText(),
              className, e.getLocalizedMessage());
    }
  }

  /**
   * Does nothing when the interstitial was never created or has been invalidated.
   */
  public void notifyBidderWin(BiddingDataModel biddingDataModel) {
    if (customEventInterstitial != null) {
      customEventInterstitial.notifyBidderWin(biddingDataModel);
    }
  }

  @MainThread
  public void onInvalidate() {
    if (customEventInterstitial != null) {
      try {
        customEventInterstitial.onInvalidate();
        // The field is cleared only after onInvalidate returns, so a throwing invalidate leaves
        // the instance in place for another attempt.
        customEventInterstitial = null;
        LogManager.Companion.log(LogMessages.ON_INVALIDATE_OK.getText(),
                className, serverExtras);
      } catch (Exception e) {
        LogManager.Companion.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.getText(),
                className, serverExtras);
      }
    }
  }

  /**
   * Unlike onInvalidate, this keeps the interstitial instance, so a later load can still use it.
   */
  public void onInvalidateBidding() {
    try {
      if (customEventInterstitial != null) {
        customEventInterstitial.onInvalidateBidding();
        LogManager.Companion.log(LogMessages.ON_INVALIDATE_BIDDING_OK.getText(),
                className, serverExtras);
      }
    } catch (Exception e) {
      LogManager.Companion.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.getText(),
              className, serverExtras);
    }
  }

  /**
   * Must be called before loading; until then every callback's UI-thread work is skipped and
   * addLifeCycleManager registers nothing.
   */
  public void setServiceLocator(ObservableManager fadsKitServiceLocator) {
    this.fadsKitServiceLocator = fadsKitServiceLocator;
  }

  public void showInterstitial() {
    // Silently does nothing unless a load has been reported and not since dismissed or expired.
    if (!isInterstitialLoaded.get() || customEventInterstitial == null) {
      return;
    }
    try {
      customEventInterstitial.showInterstitial();
      LogManager.Companion.log(LogMessages.INTERSTITIAL_CLICK_TO_SHOW.getText(),
              className, serverExtras.toString());
    } catch (Throwable e) {
      LogManager.Companion.log(LogMessages.INTERNAL_ERROR.getText(),
              className, serverExtras.toString(), e.getLocalizedMessage());
    }
  }


}
