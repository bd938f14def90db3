/*
 * Bundles an IIgniteServiceAPI service, its ServiceListener and a ServiceHandler built around this
 * binder, all kept in public, reassignable fields.
 */
package ignite;

import com.digitalturbine.ignite.cl.aidl.IIgniteServiceAPI;

import handler.ServiceHandler;

import listener.ServiceListener;

public final class ServiceBinder {
    public ServiceHandler handler;
    public IIgniteServiceAPI service;
    public ServiceListener listener;

    public ServiceBinder(IIgniteServiceAPI svc, ServiceListener srvListener) {
        this.listener = srvListener;
        // The handler is built before service is assigned, so service is still null while the
        // handler's constructor runs.
        this.handler = new ServiceHandler(this);
        this.service = svc;
    }
}
