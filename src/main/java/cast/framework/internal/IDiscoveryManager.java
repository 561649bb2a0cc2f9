/*
 * Binder interface with a single call that returns the discovery object as an IObjectWrapper;
 * DiscoveryManagerProxy implements it over a binder.
 */
package cast.framework.internal;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IDiscoveryManager extends IInterface {
    
    IObjectWrapper getDiscoveryWrapper();
}
