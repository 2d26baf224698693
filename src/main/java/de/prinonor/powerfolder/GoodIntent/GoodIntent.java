/*
 * Bridges the web page and Android as a Cordova plugin: execute maps action names sent from
 * JavaScript to methods that open or share URLs, set file modification times, turn content or
 * document URIs into file paths, post a body over HTTP, drive status-bar notifications, clear
 * cookies and ask for storage permissions. Incoming intents are turned into paths, with content
 * streams copied into the cache directory when no path is given, and are handed to the page
 * through handleOpenURL or handleOpenURLs. Notification builders are kept by caller id so they can
 * be changed and shown again. initialize must run first, since it creates that map and the
 * notification manager.
 */
package de.prinonor.powerfolder.GoodIntent;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import de.prinonor.faubox.FAUbox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodIntent extends CordovaPlugin {
	protected static final String LOG_TAG = "GoodIntent";

	/**
	 * Builders keyed by notification id. createNotification adds or replaces an entry,
	 * forgetNotification removes it, and updateNotification only succeeds for ids still present
	 * here.
	 */
	private SparseArray<NotificationCompat.Builder> _map = null;
	private NotificationManager _manager = null;
	
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
      super.initialize(cordova, webView);

      _map = new SparseArray<>();
      _manager = (NotificationManager) cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

      // The launching intent is handled once the page has loaded (onMessage "onPageFinished"),
      // since the page takes no calls before; later intents arrive through onNewIntent.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
          Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
          m.invoke(null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public Object onMessage(String id, Object obj) {
      Log.v(LOG_TAG, "onMessage: id=" + id);

      // obj is cast to Uri for this message. When convertUriToString yields null, String.valueOf
      // turns it into the text "null", so the page receives the quoted string "null" rather than a
      // JavaScript null.
      if (id.equals("openIn")) {
        String uristr = convertUriToString((Uri)obj);
        webView.sendJavascript("handleOpenURL(" + JSONObject.quote(String.valueOf(uristr)) + ");");
      }
      if (id.equals("onPageFinished")) {
        // Every onPageFinished message delivers whatever intent the activity holds at that moment.
        handleIntent(cordova.getActivity().getIntent());
      }
      return super.onMessage(id, obj);
    }

    @Override
    public void onNewIntent(Intent intent) {
      Log.v(LOG_TAG, "onNewIntent");
      handleIntent(intent);
    }
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext context) throws JSONException {
		// Returns true for each known action and false otherwise, which Cordova reports as an
		// unknown action. Arguments are read by position, so a missing or mistyped one throws
		// JSONException out of this method before any work is done.
		boolean ret = false;
		
		if (action.equals("open")) {
			ret = true;
			open(args.getString(0), context);
		}
		else
		if (action.equals("setModDate")) {
			ret = true;
			setModDate(args.getString(0), args.getString(1), context);
		}
		else
		if (action.equals("shareUrl")) {
			ret = true;
			shareUrl(args.getString(0), context);
		}
		else
		if (action.equals("getVersion")) {
			ret = true;
			getVersion(context);
		}
		else
		if (action.equals("contentToFile")) {
			ret = true;
			contentToFile(args.getString(0), context);
		}
		else
		if (action.equals("getCacheDir")) {
			ret = true;
			getCacheDir(context);
		}
		else
		if (action.equals("postSOAPData")) {
			ret = true;
			postSOAPData(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), context);
		}
		else
		if (action.equals("createNotification")) {
			ret = true;
			createNotification(args.getInt(0), args.getJSONObject(1), context);
		}
		else
		if (action.equals("updateNotification")) {
			ret = true;
			updateNotification(args.getInt(0), args.getJSONObject(1), context);
		}
		else
		if (action.equals("forgetNotification")) {
			ret = true;
			forgetNotification(args.getInt(0), args.getBoolean(1), context);
		}
		else
		if (action.equals("deleteCookies")) {
		  ret = true;
		  deleteCookies(context);
		}
		else
		if (action.equals("checkPermissions")) {
      ret = true;
      checkPermissions(context);
		}
		
		return ret;
	}

	public void open(String url, CallbackContext context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
        // The MIME type comes only from the name's extension; for example a URL ending in .png
        // gives image/png. Without a match, only the data is set and the resolver decides by the
        // URI alone.
        String mime = URLConnection.guessContentTypeFromName(url);
        Log.v(LOG_TAG, "open: url=" + url + ", mime=" + mime);

        if (mime != null) {
            intent.setDataAndType(Uri.parse(url), mime);
        } else {
            intent.setData(Uri.parse(url));
        }
		
		boolean ok = false;
		try {
			// Asks which activity would handle the intent before starting it. If the answer is
			// this app's own activity, the open counts as failed, so the app does not reopen
			// itself. A null answer also fails, with the error below.
			ResolveInfo targetInfo = cordova.getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (targetInfo != null) {
				ok = true;
				Log.v(LOG_TAG, "open: targetName=" + targetInfo.activityInfo.name + "\n ourName=" + cordova.getActivity().getClass().getName());
				if (targetInfo.activityInfo.name.equals(cordova.getActivity().getClass().getName())) ok = false;
			}
			if (ok) cordova.getActivity().startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
            Log.v(LOG_TAG, "open: error=" + e.toString());
            ok = false;
		}
		if (ok) context.success(); else context.error("Cannot find suitable activity");
	}
	
	public void setModDate(String path, String moddate, CallbackContext context) {
		try {
			File f = new File(path);

		    // moddate holds whole seconds as a decimal string and is turned into milliseconds; for
		    // example "60" becomes 60000. A non-numeric string throws NumberFormatException, which
		    // the catch reports as an error, and so does a false result from setLastModified.
		    Date date = new Date(Long.parseLong(moddate) * 1000);
		    
		    if (!f.setLastModified(date.getTime())) throw new IOException("Cannot set mod date");
            Log.v(LOG_TAG, "Set mod date " + moddate);
			context.success();
		}
		catch (Exception e) {
            Log.v(LOG_TAG, "setModDate: date=" + moddate + ", path=" + path + ", error= " + e.toString());
			context.error(e.toString());
		}
	}
	
	public void shareUrl(String url, CallbackContext context) {
	    try {
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_TEXT, url);
	        // Below KitKat the send intent is started as it is; from KitKat on it is wrapped in a
	        // chooser titled "Share via". Both use this plugin as the result receiver with request
	        // code 0. The context is only called on failure.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	            Log.v(LOG_TAG, "shareUrl: Non-KitKat");
	            cordova.startActivityForResult(this, intent, 0);
	        }
	        else {
	            Log.v(LOG_TAG, "shareUrl: KitKat");
	            cordova.startActivityForResult(this, Intent.createChooser(intent, "Share via"), 0);
	        }
	    }
	    catch (Exception e) {
            Log.v(LOG_TAG, "shareUrl: url=" + url + ", error=" + e.toString());
	        context.error(e.toString());
	    }
	}
	
	public void getVersion(CallbackContext context) {
		try {
            PackageManager pm = cordova.getActivity().getPackageManager();
            // Reads versionName from this app's own package, which always exists, so the catch
            // mainly guards against a missing activity or package manager.
            PackageInfo pi = pm.getPackageInfo(cordova.getActivity().getPackageName(), 0);
            String version = pi.versionName;
            context.success(version);			
            Log.v(LOG_TAG, "getVersion: version=" + version);
		}
		catch (Exception e) {
            Log.v(LOG_TAG, "getVersion: error=" + e.toString());
			context.error(e.toString());
		}
	}
	
    private String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {

        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
            column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return "file://" + cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public void contentToFile(String path, CallbackContext context) {
		Log.v(LOG_TAG, "contentToFile: path=" + path);
		
		try {
	        Uri uri = Uri.parse(path);
	        
	        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	        // Document URIs also use the content scheme, so their authorities must be tested
	        // before the general content branch below.
	        if (isKitKat && DocumentsContract.isDocumentUri(cordova.getActivity(), uri)) {
	            // ExternalStorageProvider
	            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
	                final String docId = DocumentsContract.getDocumentId(uri);
	                final String[] split = docId.split(":");
	                final String type = split[0];

	                if ("primary".equalsIgnoreCase(type)) {
	                	context.success(Environment.getExternalStorageDirectory() + "/" + split[1]);
	                }
	                else {
	                	context.error("Cannot find file path");
	                }
	            }
	            // DownloadsProvider
	            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {

	                final String id = DocumentsContract.getDocumentId(uri);
	                final Uri contentUri = ContentUris.withAppendedId(
	                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
	                context.success(getDataColumn(cordova.getActivity(), contentUri, null, null));
	            }
	            // MediaProvider
	            else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
	                // An id such as "image:57" selects the external images table and the row with
	                // _id 57. The "video" and "audio" types work the same way against their own
	                // tables.
	                final String docId = DocumentsContract.getDocumentId(uri);
	                final String[] split = docId.split(":");
	                final String type = split[0];

	                Uri contentUri = null;
	                if ("image".equals(type)) {
	                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	                } else if ("video".equals(type)) {
	                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	                } else if ("audio".equals(type)) {
	                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	                }

	                final String selection = "_id=?";
	                final String[] selectionArgs = new String[] {
	                        split[1]
	                };

	                context.success(getDataColumn(cordova.getActivity(), contentUri, selection, selectionArgs));
	            }
	            else {
	                context.error("Cannot find file path");
	            }
	        }
	        // MediaStore (and general)
	        else if ("content".equalsIgnoreCase(uri.getScheme())) {
	            // Any other content URI is asked directly for its _data column, and the result may
	            // be null when no row is found.
	            context.success(getDataColumn(cordova.getActivity(), uri, null, null));
	        }
	        // File
	        else if ("file".equalsIgnoreCase(uri.getScheme())) {
	            context.success("file://" + uri.getPath());
	        }
	        else {
	            context.error("Cannot find file path");
	        }
		}
		catch (Exception e) {
            Log.v(LOG_TAG, "contentToFile", e);
			context.error(e.toString());
		}
	}
	
	public void getCacheDir(CallbackContext context) {
		try {
			// getExternalCacheDir returns null when shared storage is unavailable. getAbsolutePath
			// then throws, and the catch turns that into an error.
			File cachedir = cordova.getActivity().getExternalCacheDir();
            Log.v(LOG_TAG, "getCacheDir: cachedir=" + cachedir.getAbsolutePath());
			context.success("file://" + cachedir.getAbsolutePath());
		}
		catch (Exception e) {
            Log.v(LOG_TAG, "getCacheDir: error=" + e.toString());
			context.error(e.toString());
		}
	}
	
	public void postSOAPData(final String url, final String username, final String password, final String dataType, final String data, final CallbackContext context) {
		// Runs on Cordova's thread pool so the blocking network call stays off the UI thread. The
		// context is completed from that worker thread.
		cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                Log.v(LOG_TAG, "postSOAPData: url=" + url + ", username=" + username + ", dataType=" + dataType);
                try {
    		        DefaultHttpClient httpClient = new DefaultHttpClient();
    		        HttpPost httpPost = new HttpPost(url);
    		        
    		        // The body is sent as UTF-8 text, and the caller's dataType becomes the
    		        // Content-Type header.
    		        StringEntity se = new StringEntity(data,HTTP.UTF_8);
    		        
    		        httpPost.setHeader("Content-Type", dataType);
    		        // Basic authentication joins username and password with a colon before Base64;
    		        // for example "u:p" encodes to "dTpw".
    		        String auth = username+":"+password;
    		        // Without NO_WRAP the encoded value would end in a line break, which is not
    		        // allowed inside a header value.
    		        String auth_value = Base64.encodeToString(auth.getBytes(),Base64.NO_WRAP);
    		        httpPost.setHeader("Authorization", "Basic " + auth_value);
    		        
    		        httpPost.setEntity(se);
    		        HttpResponse httpResponse = httpClient.execute(httpPost);
    		        
    		        final StatusLine statusLine = httpResponse.getStatusLine();       
    		        // Only status 200 counts as success and returns the body as a string. Any
    		        // other status sends its numeric code as the error, for example 401. A missing
    		        // status line sends 0.
    		        if (statusLine != null && HttpStatus.SC_OK==statusLine.getStatusCode()) {
    		            HttpEntity entity = httpResponse.getEntity();
    		            String result = EntityUtils.toString(entity);
    	                Log.v(LOG_TAG, "postSOAPData: result=" + result);
                        context.success(result);
    		        }
    		        else {
    		        	context.error(statusLine != null ? statusLine.getStatusCode() : 0);
    		        }
                }
                catch (Exception e) {
                    Log.v(LOG_TAG, "postSOAPData: error=" + e.toString());
                    context.error(e.toString());
                }
            }
		});
	}

	public void deleteCookies(CallbackContext context) {
	  CookieManager cm = CookieManager.getInstance();
	  cm.removeAllCookie();
      Log.v(LOG_TAG, "deleteCookies");
	  context.success();
	}

	/**
	 * Builds a view intent from the URL's extension; for example ".../a.pdf" gives ext "pdf" and
	 * its MIME type from MimeTypeMap. Every notification uses request code 0. Intents that differ
	 * in data are separate PendingIntents, so notifications with different URLs keep their own
	 * targets.
	 */
	private void setUrl(NotificationCompat.Builder builder, String url) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);

    String ext = MimeTypeMap.getFileExtensionFromUrl(url);
    if (ext != null) {
      MimeTypeMap mim = MimeTypeMap.getSingleton();
      intent.setDataAndType(Uri.parse(url), mim.getMimeTypeFromExtension(ext));
      Log.v(LOG_TAG, "setUrl: ext=" + ext + ", mime=" + mim.toString());
    }
    else {
      intent.setData(Uri.parse(url));
    }

    PendingIntent pintent = PendingIntent.getActivity(cordova.getActivity(), 0, intent, 0);
    builder.setContentIntent(pintent);
	}

	public void setOptions(NotificationCompat.Builder builder, JSONObject options) {
		try {
			// Each key is applied only when present, so an update changes just the given fields
			// and the builder keeps all earlier values. A value of the wrong type throws at that
			// key, and the keys after it are skipped; the error is only logged, and the caller
			// still shows the notification.
			if (options.has("title")) {
				builder.setContentTitle(options.getString("title"));
			}
		
			if (options.has("text")) {
				builder.setContentText(options.getString("text"));
			}
		
			if (options.has("number")) {
				builder.setNumber(options.getInt("number"));
			}
		
			if (options.has("progress")) {
				JSONArray progress = options.getJSONArray("progress");
				int cur = progress.getInt(0);
				int max = progress.getInt(1);

				// progress is [cur, max]. The bar is indeterminate only when cur is 0 and differs
				// from max. For example, [0,100] is indeterminate, [50,100] is determinate at 50,
				// and [0,0] is determinate because cur equals max.
				builder.setProgress(max, cur, cur == max ? false : cur == 0);
			}
		
			if (options.has("intent_url")) {
				setUrl(builder, options.getString("intent_url"));
			}

			// When both intent_url and intent_package are given, this runs later and its content
			// intent replaces the URL one.
			if (options.has("intent_package")) {
	      Intent intent = cordova.getActivity().getPackageManager().getLaunchIntentForPackage(options.getString("intent_package"));
	      // An app that is not installed has no launch intent, and the notification then opens nothing.
	      if (intent != null) {
	        PendingIntent pintent = PendingIntent.getActivity(cordova.getActivity(), 0, intent, 0);
	        builder.setContentIntent(pintent);
	      }
			}

			if (options.has("ticker")) {
				builder.setTicker(options.getString("ticker"));
			}

			if (options.has("ongoing")) {
				builder.setOngoing(options.getBoolean("ongoing"));
			}

			if (options.has("auto_cancel")) {
				builder.setAutoCancel(options.getBoolean("auto_cancel"));
			}
			
		} catch (JSONException e) {
            Log.v(LOG_TAG, "setOptions: error=" + e.getMessage());
		}
	}
	
	public void createNotification(int id, JSONObject options, CallbackContext context) {
		// Uses the app icon as the small icon, which a notification needs before it can be shown.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(cordova.getActivity()).setSmallIcon(R.drawable.icon);
		
		setOptions(builder, options);
		
		// Stored before notify so that updateNotification can find it. Creating again with an
		// existing id replaces both the stored builder and the notification on screen.
		_map.put(id, builder);
		_manager.notify(id, builder.build());
		context.success();
        Log.v(LOG_TAG, "createNotification: id=" + id);
	}

	public void updateNotification(int id, JSONObject options, CallbackContext context) {
		// Reuses the stored builder, changed in place, so options from earlier calls carry over.
		// The log line runs whether or not the id was found.
		NotificationCompat.Builder builder = _map.get(id);
		if (builder != null) {
			setOptions(builder, options);
	
			_manager.notify(id, builder.build());
			context.success();
		}
		else {
			context.error("Cannot find notification");
		}
        Log.v(LOG_TAG, "updateNotification: id=" + id);
	}
	
	public void forgetNotification(int id, boolean dismiss, CallbackContext context) {
		// Removing an unknown id does nothing, and success is still sent. Without dismiss the
		// notification stays on screen but can no longer be updated through this plugin.
		_map.remove(id);
		if (dismiss) {
			_manager.cancel(id);
		}
		context.success();
	}

	public void checkPermissions(CallbackContext context) {
		// Only read access is checked, but the request asks for read and write together. The
		// request is answered later, so success here only means the check ran and carries no grant
		// result.
		boolean granted = ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if (!granted) {
			ActivityCompat.requestPermissions(cordova.getActivity(), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1337);
		}
        Log.v(LOG_TAG, "checkPermissions: granted=" + granted);
		context.success();
	}
	
	private void handleIntent(Intent intent) {
		if(intent != null) {
          Log.v(LOG_TAG, "handleIntent: action=" + intent.getAction());

          // Multi-item shares put a list of URIs in EXTRA_STREAM. If that extra holds a single
          // Uri, the list lookup yields null and the branch below handles it.
          ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
          if (uris != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("handleOpenURLs([");
            String delim = "";
            for(Uri uri : uris) {
              sb.append(delim);
              // Each URI is quoted as a JSON string, and failed conversions become "null". Two
              // files therefore produce, for example, handleOpenURLs(["/a","/b"]);.
              sb.append(JSONObject.quote(String.valueOf(convertUriToString(uri))));
              delim = ",";
            }
            sb.append("]);");
            webView.sendJavascript(sb.toString());
          }
          else {

            Uri uri = intent.getData(); // see if from some other application
            if (uri == null) {
              // Single-item shares carry their URI in EXTRA_STREAM rather than in the data.
              uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }

            if (uri != null) {
              String uristr = convertUriToString(uri);
              webView.sendJavascript("handleOpenURL(" + JSONObject.quote(String.valueOf(uristr)) + ");");
            }
          }
		}		
	}

    private String convertUriToString(Uri uri) {
      String ret = null;
      Cursor cursor = null;
      if (uri != null) {
        try {
          Log.v(LOG_TAG, "convertUriToString: uri=" + uri + ", scheme=" + uri.getScheme());

          if ("content".equals(uri.getScheme())) {
            cursor = cordova.getActivity().getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            ret = dataIndex < 0 ? null : cursor.getString(dataIndex);
            if (ret == null) { // no absolute directory given, or no _data column at all
              File cacheDir = cordova.getActivity().getCacheDir();
              // getName keeps only the last path segment of the display name; for example
              // "sub/x.pdf" becomes "x.pdf".
              String displayName = new File(String.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)))).getName();
              File file = new File(cacheDir.getAbsolutePath(), displayName);
              // The canonical parent must be the cache directory itself, so a name like ".." that
              // would resolve outside it is rejected. The IOException is caught below, and the
              // method returns null.
              File parent = file.getCanonicalFile().getParentFile();
              if (parent == null || !parent.equals(cacheDir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + displayName);
              }
              InputStream is = cordova.getActivity().getContentResolver().openInputStream(uri);

              // An existing cache file with the same name is overwritten, because FileOutputStream
              // truncates it.
              ret = writeFile(is, file);
            }
          }
          else
          if ("file".equals(uri.getScheme())) {
            ret = "file://" + uri.getPath();
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        finally {
          if (cursor != null) cursor.close();
        }
      }
      return ret;
    }

    private String writeFile(InputStream is, File file) {
      OutputStream os = null;
      try {
        os = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) > 0) {
          os.write(buffer, 0, len);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        return null;
      }
      finally {
        try {
          if (os != null) os.close();
          is.close();
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
      return Uri.fromFile(file).toString();
    }
}
