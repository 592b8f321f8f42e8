/*
 * Wraps one shared Apache DefaultHttpClient. The constructor gives it a user agent built from the
 * app label, version name and code, device model, OS release and locale, and setAuth can add
 * credentials. getForUrl and postForUrl return response bodies as strings, and getBitmapFromURL
 * decodes an image through the same client. downloadFile opens its own HttpURLConnection instead.
 * Static helpers produce an MD5 hex string and report whether external storage is mounted and how
 * many bytes are free on it.
 */
package com.TeldeRia.TeldeRiaUtil.Utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class TeldeRiaHTTPConnection {

	/**
	 * One client is reused for every request, so the user agent and credentials apply to all of
	 * them.
	 */
	private DefaultHttpClient client;
	String useragent;
	Context context;
	public TeldeRiaHTTPConnection(Context context) {
		super();
		client = new DefaultHttpClient();
		
		try {
			PackageInfo pf;
			pf = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					0);
			int appNameResID = pf.applicationInfo.labelRes;
			String appName;
			// labelRes is 0 when the label is plain text rather than a resource, so
			// nonLocalizedLabel is used in that case.
			if (appNameResID != 0) {
				appName = context.getResources().getString(appNameResID);
			} else {
				// pf.nonLocalizedLabel is a CharSequence.
				appName = pf.applicationInfo.nonLocalizedLabel.toString();
			}
			
			String version = pf.versionName;
			int oldversion = pf.versionCode;
			String osVersion = Build.MODEL;
			String osname = "Android";
			String osver = android.os.Build.VERSION.RELEASE;
			String locale = Locale.getDefault().toString();
			// For example "Notes 1.2/12 (Model; Android 9; en_US)"; the variable osVersion holds
			// the device model.
			useragent = appName+" "+version+"/"+oldversion+" ("+osVersion+"; "+osname+" "+osver+"; "+locale+")";
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,useragent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}
	public String getUseragent(){
		return useragent;
	};
	public void setAuth(String un, String pw){
		// AuthScope.ANY offers these credentials to any host and realm that challenges.
		client.getCredentialsProvider().setCredentials(AuthScope.ANY,
				new UsernamePasswordCredentials(un, pw));
	}
	
	/**
	 * synchronized serializes use of the shared client; every exception is swallowed and yields
	 * the empty string.
	 */
	public synchronized String getForUrl(String url) {
		String response="";
		HttpGet gm = new HttpGet(url);
		try {
			HttpResponse resp = client.execute(gm);
			response = convertStreamToString(resp.getEntity().getContent());
			// abort runs after the body has been read, releasing the connection for the next call.
			gm.abort();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public synchronized String postForUrl(String url,
			List<org.apache.http.NameValuePair> data) {
		String response="";

		HttpPost gm = new HttpPost(url);

		try {
			// If encoding fails, the request is still sent, with no body.
			gm.setEntity(new UrlEncodedFormEntity(data));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			HttpResponse resp = client.execute(gm);
			response = convertStreamToString(resp.getEntity().getContent());
			gm.abort();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Reads line by line with the default charset and appends "\n" after each line, so CRLF
	 * becomes LF and a body without a final newline gains one; the stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	public static String MD5_Hash(String s) {
    	String hash = null;
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(s.getBytes());
			byte[] digest = m.digest();
			// Signum 1 keeps the value positive; toString(16) drops leading zeros, so a digest
			// that begins with 0x0a gives 31 hex digits and the loop pads it to 32.
			BigInteger bigInt = new BigInteger(1,digest);
			hash = bigInt.toString(16);
			while(hash.length() < 32 ){
    	          hash = "0"+hash;
    	        }
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	return hash;
    }

	 private HttpResponse executeHttpRequest(HttpClient client, String url ) 
     {
        
         // A null client is replaced with a fresh one that has neither the user agent nor the
         // credentials.
         if(client == null) client = new DefaultHttpClient();
         final HttpUriRequest request = new HttpGet(url);
         HttpResponse response = null;
         
         try 
         {              
             response = client.execute(request);
         } 
         catch (Exception e) 
         {
         	Log.e("PrankTxt",Log.getStackTraceString(e));
         }
         
         // Null when the request threw.
         return response;
     }  
    
    public Bitmap getBitmapFromURL(String strURL) throws Throwable
    {
    	
        final int IO_BUFFER_SIZE = 4096;
        InputStream in = null;
        OutputStream out = null;
        
        try
        {
            final HttpEntity entity = executeHttpRequest(this.client, strURL).getEntity();                                
            in = new BufferedInputStream(entity.getContent(), IO_BUFFER_SIZE);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
            copy(in, out);
            // flush is required before toByteArray, because the BufferedOutputStream may still
            // hold up to 4096 bytes not yet passed to dataStream.
            out.flush();
            final byte[] data = dataStream.toByteArray();
            // decodeByteArray returns null when the bytes are not a decodable image.
            final Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitMap;            
        }
        catch (Throwable throwable) 
        {
            throw throwable;
        } 
        finally 
        {
            // Both streams are closed whether decoding succeeded or threw; closeStream accepts
            // nulls.
            closeStream(in);
            closeStream(out);
        }        
    }
    
    private void closeStream(Closeable stream) 
    {
        if (stream != null) 
        {
            try 
            {
                stream.close();
            } 
            catch (IOException e) 
            {
                Log.e("IO", "Could not close stream", e);
            }
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException 
    {
        final byte[] b = new byte[4096];
        int read;        
        while ((read = in.read(b)) != -1) 
            out.write(b, 0, read);        
    }
    
    public boolean downloadFile(String link, String localFile)
    {
        InputStream in = null;
        FileOutputStream fout = null;
        
        try
        {
            URL url = new URL(link);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            in = con.getInputStream();
            int totalSize = con.getContentLength();
            int downloadedFileSize = 0;
            // The free-space check runs only when the parent folder already exists.
            final File parent = new File(localFile).getAbsoluteFile().getParentFile();
            if (parent != null && parent.exists())
            {
                final StatFs stat = new StatFs(parent.getPath());
                // The cast to long avoids int overflow: 10 free blocks of 4096 bytes give 40960,
                // so a 50000-byte body returns false. getContentLength gives -1 when the length is
                // unknown, which leaves the check satisfied.
                if ((long) stat.getAvailableBlocks() * stat.getBlockSize() - totalSize <= 0)
                {
                    return false;
                }
            }
            // Opens without append, so an earlier file at that path is truncated.
            fout = new FileOutputStream(localFile, false);
            final byte data[] = new byte[4096];
            int count;
            while ((count = in.read(data)) > 0) 
            {
                fout.write(data, 0, count);
                downloadedFileSize += count;		            
            }
            return true;
        }
        catch (final IOException e) 
        {
            return false;
        }
        finally
        {
            // The streams are closed in finally on every path, including the early false return.
            closeStream(fout);
            closeStream(in);
        }
    }

    public static boolean externalMemoryAvailable()         
    {
    	return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
    
    public static long getAvailableExternalMemorySize()
    {
		if (externalMemoryAvailable()) 
    	{
    		final File path = Environment.getExternalStorageDirectory();
    		final StatFs stat = new StatFs(path.getPath());
    		final long blockSize = stat.getBlockSize();
    		final long availableBlocks = stat.getAvailableBlocks();
    		// Both operands are long, so a large card does not overflow: 4096 bytes times
    		// 1,000,000 blocks is 4,096,000,000, beyond the int range.
    		return availableBlocks * blockSize;
    	}
    	// -1 marks unmounted storage, distinct from 0 free bytes.
    	return -1;
    }


}
