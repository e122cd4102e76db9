/*
 * Base activity for the queue screens. In onCreate it registers a receiver for screen on/off
 * broadcasts and a local receiver for the app's boot-completed action. It then loads stored login
 * settings, decrypting the password, and starts a background QueueRunner thread. Queued actions
 * reach onQueueAction, which starts HTTP GET or POST calls on their own threads and reports
 * results through overridable hooks. setWebView forwards WebView console messages and page events
 * to the log and to further empty hooks. onDestroy unregisters both receivers and stops the runner
 * thread.
 */
package pl.torritor.queuecore.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.prilerix.cbprmobile.security.CbprPermissions;
import com.prilerix.cbprmobile.util.DateUtil;
import com.prilerix.cbprmobile.util.UIUtil;
import com.prilerix.cbprmobile.util.UtilSystem;
import com.prilerix.cbprmobile.util.UtilUncaughtException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import pl.torritor.queuecore.BootReceiver;
import pl.torritor.queuecore.QueueAction;
import pl.torritor.queuecore.QueueRunner;
import pl.torritor.queuecore.QueueScreenProperties;
import pl.torritor.queuecore.R;
import pl.torritor.queuecore.Utils;
import pl.torritor.queuecore.util.AES;
import pl.torritor.queuecore.util.Log;

public abstract class CoreActivity extends AppCompatActivity {

	/**
	 * Receives the app's boot-completed action through UtilSystem's local broadcast registration;
	 * created and registered once by initReceiverLocal.
	 */
	private BroadcastReceiver receiverLocal;
    /**
     * Receives system screen on/off broadcasts and forwards them to onScreenOn and onScreenOff.
     */
    private BroadcastReceiver receiver;

    protected static final String PREF_NAME = "name";
    /**
     * The *_TMP keys mirror the regular login keys; saveLoginData(true) writes to them instead of
     * the regular ones.
     */
    protected static final String PREF_NAME_TMP = "name_tmp";
    protected static final String PREF_PASSWORD = "password";
    protected static final String PREF_PORT = "port";
    protected static final String PREF_PORT_TMP = "port_tmp";
    protected static final String PREF_SERVER_ADDRESS = "server_address";
    protected static final String PREF_SERVER_ADDRESS_TMP = "server_address_tmp";
    protected static final String PREF_PASSWORD_TMP = "password_tmp";
    protected static final String DEFAULT_DATABASE_NAME = "kolejkomat";
	protected static final String DEFAULT_USERNAME_RABBIT = "kolejkomat";
    /**
     * Used as the port when no port has been stored; it lies inside the 1024–65535 range that
     * hasPreferences accepts.
     */
    protected static final int DEFAULT_DATABASE_PORT = 3306;

    public static final String DATABASE_VERSION_METADATA_KEY = "DATABASE_VERSION";

	private static final String TAG = CoreActivity.class.getSimpleName();

    /**
     * Starting delay for a check-update action; delayMillisStart is initialised with it.
     */
    private static final long DEFAULT_DELAY_MILLIS_START_CHECK_UPDATE = 10*1000;
    /**
     * Window passed to DateUtil.isTimeElapsed against timeMillisStartCheckUpdate when deciding
     * whether another check-update may be queued during a running update.
     */
    private static final long MAX_TIME_MILLIS_START_CHECK_UPDATE = 60*1000;

    protected AES aes;
	protected UIUtil ui;
	protected Handler handler;
    public SharedPreferences pref;
    protected QueueRunner runner;
    protected CbprPermissions perms;

	protected String serverAddress;
	protected String name;
	protected int port;
	protected boolean isLicenseOK;
	/**
	 * Read by addActionCheckUpdate together with timeMillisStartCheckUpdate; this class never
	 * assigns either field.
	 */
	protected boolean isUpdateRunning;
    protected long timeMillisStartCheckUpdate;
    /**
     * Holds the delay from the latest addActionCheckUpdate call, so the boot-completed receiver
     * reuses the most recent delay.
     */
    protected long delayMillisStart = DEFAULT_DELAY_MILLIS_START_CHECK_UPDATE;

    protected int licenceQuantity;
	protected boolean isLicenceDemo;
	protected String password;
		
	protected String androidId;
	private static final String PREF_PASSWORD_LICENCE = "ppl1";
	protected String passwordLicence;
    protected String uuid;
    
    protected boolean allowBlockScreen;

    /**
     * Holds the client most recently built by initHttp; each GET or POST overwrites it.
     */
    protected OkHttpClient clientHttp;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The receivers are registered before preferences load, so a screen or boot broadcast can
        // arrive while credentials are still unset; addActionCheckUpdate then bails out through
        // hasPreferences.
        initReceiver();
        initReceiverLocal();
        perms = new CbprPermissions(this);
        
		this.pref = getSharedPreferences("", Context.MODE_PRIVATE);
		// Each change notification replaces the stored reference with the instance passed to the
		// listener; cached fields such as password are not refreshed.
		this.pref.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				CoreActivity.this.pref = sharedPreferences;
			}
		});
		// Must run after pref is assigned, because loadPreferences reads every value from
		// this.pref.
		loadPreferences();
        handler = new Handler();
		ui = new UIUtil(this, handler);
		checkLogUncaughtException();
        // Runs last, so queued actions that reach onQueueAction find the preferences already
        // loaded.
        initRunner();
    }

    private void checkLogUncaughtException() {
 		// A non-empty saved crash log is written to the error log once and then cleared, so it is
 		// not reported again on the next start.
 		String log = UtilUncaughtException.loadLog(this);
 		if (!TextUtils.isEmpty(log)) {
 			Log.e(TAG, "UtilUncaughtException: " + log);
 			UtilUncaughtException.clearLog(this);
 		}
    }

    private void logConsoleMessage(ConsoleMessage cmsg) {
		StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(cmsg.messageLevel());
        sb.append("]");
        sb.append(" line ").append(cmsg.lineNumber());
        sb.append(" in file ");
        sb.append(cmsg.sourceId());
        sb.append(" : ");
        sb.append(cmsg.message());
        switch (cmsg.messageLevel()) {
		case ERROR:
			Log.e(TAG, "logConsoleMessage: " + sb.toString());
			break;
		case WARNING:
			Log.w(TAG, "logConsoleMessage: " + sb.toString());
			break;
		case DEBUG:
		case TIP:
		default:
			Log.d(TAG, "logConsoleMessage: " + sb.toString());
		}
	}

	protected void setWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
      // Returning true from onConsoleMessage marks the message as handled, so logConsoleMessage is
      // the only place it is reported.
      webView.setWebChromeClient(new WebChromeClient(){

          @Override
          public boolean onConsoleMessage(ConsoleMessage cmsg) {
        	  logConsoleMessage(cmsg);
              return true;
          }
      });

      // Each callback calls super first and then hands off to the matching overridable hook; both
      // error callbacks also log the method, URL and error details.
      webView.setWebViewClient(new WebViewClient() {
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
              super.onPageStarted(view, url, favicon);
              onHtmlPageStarted(view, url);
          }

          @Override
          public void onPageFinished(WebView view, String url) {
        	  super.onPageFinished(view, url);
        	  onHtmlPageFinished(view, url);
          }

          @Override
          public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
              super.onReceivedError(view, request, error);
        	  printWebViewReceivedError("onReceivedError", request, error);

              onHtmlError(view, request, error);
          }

          private void printWebViewReceivedError(String msg, WebResourceRequest request, WebResourceError error) {
              msg += "\nmethod=" + request.getMethod()
              		+ "\nurl=" + request.getUrl()
              		+ "\nerror code=" + error.getErrorCode()
              		+ "\nerror description=" + error.getDescription()
              		;
              Log.e(TAG, msg);
          }
          
          private void printWebViewHttpError(String msg, WebResourceRequest request, WebResourceResponse errorResponse) {
  			String method = request.getMethod();
  			String url = String.valueOf(request.getUrl());
  			int statusCode = errorResponse.getStatusCode();
  			String reasonPhrase = errorResponse.getReasonPhrase();
			msg += "\nmethod=" + method
  						+ "\nurl=" + url
                      	+ "\nstatus code=" + statusCode
                      	+ "\nerror reason=" + reasonPhrase
                      	;
            Log.e(TAG, msg);
          }

          @Override
          public void onReceivedHttpError (WebView view,
              WebResourceRequest request, WebResourceResponse errorResponse) {
              super.onReceivedHttpError(view, request, errorResponse);
      		printWebViewHttpError("onReceivedHttpError", request, errorResponse);
              // Passes the WebView that setWebView configured, which is the same view this client
              // is attached to.
              onHtmlPageError(webView, request, errorResponse);
          }
      });
	}

    protected String getVersion() {
		return UtilSystem.getVersionName(this);
	}
    
	protected String createMessageAdminMode(boolean isDebug, int buildVersion) {
		// With message text "Admin", version "1.4", buildVersion 27 and isDebug true, the result
		// is "Admin (v.1.4.27 DEBUG)MAC " followed by the address, with no space between the
		// closing parenthesis and "MAC".
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.message_admin_mode));
		sb.append(" (v.");
		sb.append(getVersion()).append(".").append(buildVersion);
		if (isDebug) {
			sb.append(" DEBUG");
		}
		sb.append(")");
		sb.append("MAC ").append(getMacAddress());
		return sb.toString();
	}
	
    public void askPermissions() {
		// Requests only external storage write and fine location.
		perms.askAll(new CbprPermissions.Type[]{
			   CbprPermissions.Type.WriteExternalStorage
			   , CbprPermissions.Type.LocationFine
	    	});
    }

	protected String validateHtml(String html) {
    	if (!TextUtils.isEmpty(html)) {
			// replaceFirst takes a regular expression, but neither pattern contains special
			// characters. Only the first <head> receives the non-scalable viewport tag, and only
			// the first contenteditable="true" attribute is removed. HTML without these markers
			// passes through unchanged, and null or empty input is returned as is.
			html = html.replaceFirst("<head>",
					"<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, "
							+ "maximum-scale=1.0, user-scalable=no\">")
					.replaceFirst("contenteditable=\"true\"", "");
    		Log.w(TAG, "validateHtml");
    		Log.d(TAG, html);
		}
		return html;
	}

	public void loadHtml(WebView webView, String html) {
		// The asset base URL lets relative links, images and scripts in the HTML resolve against
		// the app's bundled assets.
		webView.loadDataWithBaseURL(
				"file:///android_asset/"
				, validateHtml(html)
				, "text/html", "utf-8", null);
	}

	public void showDialogReconnecting(final UIUtil.Result result) {
	  	// Posted to the UI thread so the dialog can be shown from queue or network threads.
	  	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	ui.showDialog(getString(R.string.warning),
		    			getString(R.string.warning_reconnecting),
		    			new String[]{getString(R.string.exit)}, result);
			}
		});
    }

	public void showDialogPermissions() {
		showDialogPermissions(false, null);
	}

	public void showDialogPermissions(final boolean needFinish, final UIUtil.Result result) {
		String[] strings;
		// needFinish true offers Retry and Exit; false offers only Retry.
		if (needFinish) {
			strings = new String[]{getString(R.string.retry),
					getString(R.string.exit)};
		} else {
			strings = new String[]{getString(R.string.retry)};
		}
		ui.showDialog(getString(R.string.warning),
				getString(R.string.warning_permissions),
				strings, new UIUtil.Result() {

			@Override
			public boolean onResult(UIUtil.Result.Type type, Object data) {
				// The caller's callback runs first for every button, before this method acts on
				// the result.
				if (result != null) {
					result.onResult(type, data);
				}
				if (type == UIUtil.Result.Type.POSITIVE) {
		            askPermissions();
				} else {
					// Any non-positive result closes the activity two seconds later instead of
					// asking for permissions again.
					ui.runDelayed(2*1000, new UIUtil.Result() {
						
						@Override
						public boolean onResult(UIUtil.Result.Type type, Object data) {
							finish();
							return false;
						}
					});
				}
				return true;
			}
		});
	}

	private void initReceiver() {
		// The receiver object is created only once, but each call registers it again; onCreate
		// makes the only call.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					android.util.Log.d(TAG, "onReceive: "+ action);

					if (Intent.ACTION_SCREEN_ON.equals(action)) {
						onScreenOn();
					} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						onScreenOff();
					}
				}
			};
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
	}

	protected void onScreenOff() {
	}

	protected void onScreenOn() {
	}

	protected void runMonitorOff() {
	}

	protected void runDisplayPropertyChanged(QueueScreenProperties queueScreenProperties, boolean isOn) {
	}
	
	private void initReceiverLocal() {
		if (receiverLocal == null) {
			receiverLocal = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					Log.d(TAG, "onReceive(local): "+ action);
					if (BootReceiver.ACTION_BOOT_COMPLETED_LOCAL.equals(action)) {
                        // isQueue false means the action is added only when no CHECK_UPDATE action
                        // is already queued.
                        addActionCheckUpdate(false, delayMillisStart);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
	        filter.addAction(BootReceiver.ACTION_BOOT_COMPLETED_LOCAL);
	        UtilSystem.registerBroadcastLocal(this, receiverLocal, filter);
		}
	}
	
	/**
	 * Unregisters only receivers that were created; it is called from onDestroy.
	 */
	private void destroyReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (receiverLocal != null) {
			UtilSystem.unregisterBroadcastLocal(this, receiverLocal);
		}
	}

	protected boolean hasPreferences() {
		// All three strings must be non-empty and the port must lie between 1024 and 65535. For
		// example, the default 3306 passes, while the 0 left by resetPreferences fails.
		return !(TextUtils.isEmpty(serverAddress)
	    		|| TextUtils.isEmpty(password)
	    		|| TextUtils.isEmpty(name)
	    		|| port < 1024 || port > 65535);
	}

	protected void loadPreferences() {
		try {
			// Everything inside the try is best effort. A failure at any step, such as decryption,
			// is logged, and the fields assigned before it keep their values.
			aes = new AES(this);
			androidId = getUuid();
			serverAddress = this.pref.getString(PREF_SERVER_ADDRESS, null);
			String passwordEnc = this.pref.getString(PREF_PASSWORD, null);
			// The password is stored as Base64 of the AES-encrypted bytes; when none is stored,
			// the password field is left unchanged.
			if (!TextUtils.isEmpty(passwordEnc)) {
				byte[] data = AES.decodeBase64(passwordEnc);
				byte[] dp = aes.decrypt(data);
				password = new String(dp);
			}
			name = this.pref.getString(PREF_NAME, null);
			port = this.pref.getInt(PREF_PORT, DEFAULT_DATABASE_PORT);
			String pl = "LICENCE_PASSWORD_PLACEHOLDER";
			passwordLicence = pl;
		} catch (Throwable e) {
			Log.e(getClass().getSimpleName(), "loadPreferences", e);
		}
	}

	protected void saveLoginData(boolean isTmp) {
		
		try {
			// A null password throws here, so the error is logged and nothing is written; commit
			// writes synchronously.
			byte[] dp = aes.encrypt(password.getBytes());
			String passwordEnc = AES.encodeBase64(dp);
			CoreActivity.this.pref
			.edit()
			.putString(isTmp ? PREF_SERVER_ADDRESS_TMP : PREF_SERVER_ADDRESS, serverAddress)
			.putString(isTmp ? PREF_PASSWORD_TMP : PREF_PASSWORD, passwordEnc)
			.putString(isTmp ? PREF_NAME_TMP : PREF_NAME, name)
			.putInt(isTmp ? PREF_PORT_TMP : PREF_PORT, port)
				.commit();
		} catch (Throwable e) {
			Log.e(getClass().getSimpleName(), "saveLoginData: isTemp=" + isTmp, e);
		}
	}

	protected void resetPreferences() {
		// clear() removes every key in this preference file, including the temporary copies.
		this.pref
		.edit()
		.clear()
		.commit();
		
		password = null;
		serverAddress = null;
		port = 0;
	}

    private void initRunner() {
    	if (runner == null) {
	    	// Each action runs the base runAction first and then this activity's onQueueAction.
	    	runner = new QueueRunner() {
	
				@Override
				public void runAction(QueueAction action) {
					super.runAction(action);
					onQueueAction(action);
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					Log.d(TAG, "onFinish");
				}
	
			};
			runner.startThread("QueueRunner");
    	}
	}

    /**
     * Definiuje obsluge wykonania wiadomosci z listy {@link QueueRunner}
     */
    protected void onQueueAction(QueueAction action) {
        switch (action.getType()) {
        case HTTP_GET:
            String[] data = action.getData().split(";");
            httpGet(data[0]
            		, data.length == 3 ? data[1] : ""
                    , data.length == 3 ? data[2] : "");
            break;
        case HTTP_POST:
            // The URL travels in getData and the body in getBytes, decoded with the platform
            // default charset.
            httpPost(action.getData(), new String(action.getBytes()));
            break;
        default:
            break;
		}
    }

    /**
     * Posts pageText as plain text to url on its own thread, reporting like httpGet.
     */
    public void httpPost(final String url, final String pageText) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null credentials build a client without an authenticator.
                OkHttpClient client = initHttp(null, null);
                Request request = new Request.Builder()
                        .url(url)
                        .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), pageText))
                        .build();
                executeHttp(client, url, request, "httpPost");
            }
        }).start();
    }

    public void httpGet(final String url, String username, String password) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each request runs with the client built here for its own credentials.
                OkHttpClient client = initHttp(username, password);

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                executeHttp(client, url, request, "httpGet");
            }
        }).start();
    }

    private void executeHttp(OkHttpClient client, String url, Request request, String tag) {
        // Runs on the caller's worker thread, so onHttpSuccess and onHttpError are also called off
        // the UI thread.
        try {
            Response response;
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // Only a successful response reads the body into a string. A failed response is
                // closed, and its in-memory status code and message are reported.
                String data = response.body().string();
                android.util.Log.d(TAG, "run: " + data);
                onHttpSuccess(url, data);
            } else {
                response.close();
                onHttpError(url, response.code(), response.message());
            }
        } catch (Throwable e) {
            Log.e(TAG, tag, e);
            // Code 0 signals that no HTTP status was received, for example on a timeout or
            // connection failure; the exception text is reported instead.
            onHttpError(url, 0, e.toString());
        }
    }

    private OkHttpClient initHttp(final String username, final String password) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();

        // An authenticator is added only when both username and password are non-empty. OkHttp
        // calls it after an authentication challenge and retries the request with a Basic
        // Authorization header.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            Authenticator authenticator = new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    String credential = Credentials.basic(username, password);
                    return response.request().newBuilder().header("Authorization", credential).build();
                }
            };

            b = b.authenticator(authenticator);

        }

        // Connecting and writing may take up to 10 seconds each, and reading up to 30 seconds.
        b.connectTimeout(10, TimeUnit.SECONDS);
        b.writeTimeout(10, TimeUnit.SECONDS);
        b.readTimeout(30, TimeUnit.SECONDS);

        clientHttp = b.build();
        return clientHttp;
    }

    protected void onHtmlError(WebView view, WebResourceRequest request, WebResourceError error) {

    }

    protected void onHtmlPageFinished(WebView view, String url) {

    }

    protected void onHtmlPageStarted(WebView view, String url) {

    }

    protected void onHtmlPageError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    public void onHttpSuccess(final String url, final String data) {
    }
    
    public void onHttpError(final String url, final int code, final String response) {
    }

    /**
     * Dodaje akcje sprawdzenia aktualizacji (z opoznieniem {@code delayMillisStart}),
     * jesli {@code isQueue}==true lub taka akcja nie jest jeszcze w kolejce.
     */
    protected void addActionCheckUpdate(boolean isQueue, long delayMillisStart) {
    	// Without complete login settings no check-update action is queued, and the stored delay
    	// is left unchanged.
    	if (!hasPreferences()) {
    		Log.w(TAG, "addActionCheckUpdate: CANCEL - login preferences not exists");
    		return;
    	}
        this.delayMillisStart = delayMillisStart;
    	if (isQueue || !isExistsAction(QueueAction.Type.CHECK_UPDATE)) {
            // The action is added unless an update is marked running and DateUtil reports
            // MAX_TIME_MILLIS_START_CHECK_UPDATE as elapsed since timeMillisStartCheckUpdate.
            if (!isUpdateRunning || !DateUtil.isTimeElapsed(timeMillisStartCheckUpdate, MAX_TIME_MILLIS_START_CHECK_UPDATE)) {
                addAction(QueueAction.checkUpdate(delayMillisStart));
            } else {
                Log.w(TAG, "addActionCheckUpdate CANCEL - isUpdateStarted");
            }
    	}
    }
        
    protected void getCountRabbitConnections() {
    }
    
	/**
	 * These methods delegate to the runner created in onCreate, so calling them before onCreate
	 * fails on a null runner.
	 */
	public boolean isExistsAction(QueueAction.Type type) {
		return runner.isExistsAction(type);
	}

	public void addAction(QueueAction action) {
		runner.addAction(action);
	}

	public void removeActionsByType(QueueAction.Type type) {
		runner.removeActionsByType(type);
	}

	public List<QueueAction> getActionsById(int id, String data) {
		return runner.getActionsById(id, data);
	}

	public void removeActionById(int id) {
		runner.removeActionsById(id);
	}

	protected String getUuid() {
    	// ANDROID_ID is read on the first call and cached; loadPreferences copies it into
    	// androidId.
    	if (this.uuid == null) {
    		this.uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
    				Settings.Secure.ANDROID_ID);
    	}
    	return this.uuid;
    }
    
	protected String getIpAddress() {
		return Utils.getIPAddress(true);
	}
	
	protected String getMacAddress() {
		// The wired interface eth0 is tried first, and wlan0 only when that lookup yields an empty
		// value.
		String macAddress = Utils.getMACAddress("eth0");
		if (TextUtils.isEmpty(macAddress)) {
			macAddress = Utils.getMACAddress("wlan0");
		}
		return macAddress;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the runner thread ends the processing of queued actions for this activity.
		destroyReceiver();
		if (runner != null) {
			runner.stopThread();
		}
	}
    
}
