/*
 * Stand-in for the system's screen capture consent dialog. accept() returns the result Intent the
 * dialog gives when the user accepts: it holds a stand-in IMediaProjection binder, so that
 * MediaProjectionManager.getMediaProjection makes a real MediaProjection from it. Like the system,
 * the stand-in keeps the callback the projection registers and calls its onStop when the
 * projection is stopped.
 */
package stubs.system;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ProjectionConsent implements InvocationHandler {

    private static final String DESCRIPTOR = "android.media.projection.IMediaProjection";

    private final Binder _binder = new Binder();

    private IMediaProjectionCallback _callback;

    private boolean _valid = true;

    private ProjectionConsent() {
    }

    public static Intent accept() {
        ProjectionConsent consent = new ProjectionConsent();
        IInterface projection = (IInterface) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class}, consent);
        consent._binder.attachInterface(projection, DESCRIPTOR);
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, consent._binder);
        return data;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "asBinder":
                return _binder;
            case "start":
            case "registerCallback":
                _callback = (IMediaProjectionCallback) args[0];
                return null;
            case "stop":
                _valid = false;
                if (_callback != null) {
                    IMediaProjectionCallback callback = _callback;
                    _callback = null;
                    callback.onStop();
                }
                return null;
            case "isValid":
            case "canProjectVideo":
                return _valid;
            case "applyVirtualDisplayFlags":
                return args[0];
            case "getTaskId":
                return -1;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return DESCRIPTOR;
            default:
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
        }
    }
}
