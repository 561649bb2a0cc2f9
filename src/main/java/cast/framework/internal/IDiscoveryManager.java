package cast.framework.internal;

import android.os.IInterface;

import dynamic.IObjectWrapper;

/**
 * DiscoveryManagerProxy implements this over a binder connection.
 */
public interface IDiscoveryManager extends IInterface {
    
    IObjectWrapper getDiscoveryWrapper();
}
