/*
 * An Apache HTTP client whose HTTPS connections check server certificates against a key store
 * bundled as a raw resource. DefaultHttpClient obtains its connection manager from
 * createClientConnectionManager, which registers plain http on port 80 and https on port 443. The
 * https scheme uses the socket factory from trustThawteSslSocketFactory, which reads the key store
 * through the Context kept by the constructor. SingleClientConnManager holds one connection at a
 * time.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;

import com.dalnotia.golfshot.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class ThawteTrustingHttpClient extends DefaultHttpClient {
	final Context mContext;
    public ThawteTrustingHttpClient(Context context) {
        mContext = context;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", trustThawteSslSocketFactory(), 443));
        return new SingleClientConnManager(getParams(), registry);
    }
    
    // Builds an SSL socket factory that trusts the certificates in the bundled key store.
    SSLSocketFactory trustThawteSslSocketFactory() {
        try {
            // Any failure, such as a missing resource, a wrong password or a store not in BKS
            // format, is rethrown as an unchecked AssertionError.
            KeyStore trustedStore = KeyStore.getInstance("BKS");
            InputStream in = mContext.getResources().openRawResource(R.raw.thawte_root_store);
            try {
                trustedStore.load(in, "ez24get".toCharArray());
            } finally {
                // The stream is closed even when loading throws.
                in.close();
            }
            return new SSLSocketFactory(trustedStore);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
