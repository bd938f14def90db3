/*
 * Reaches an identifier provider by reflection. The constructor loads the provider class, creates
 * an instance and looks up four identifier methods, and any failure is only printed. getOaid then
 * invokes the OAID lookup with the stored context, returning null whenever the class, the instance
 * or the method is unavailable.
 */
package ad.core;

import android.content.Context;

import java.lang.reflect.Method;

public class OaidHelper {
    private Context context;
    private Class providerClass;
    private Object providerInstance;

    private Method getDefaultUdidMethod;
    private Method getOaidMethod;
    private Method getVaidMethod;
    private Method getAaidMethod;


    public OaidHelper(Context context) {
        this.context = context;
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            providerInstance = providerClass.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // load methods
        try {
            getDefaultUdidMethod = providerClass.getMethod("getDefaultUDID", Context.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            getOaidMethod = providerClass.getMethod("getOAID", Context.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            getVaidMethod = providerClass.getMethod("getVAID", Context.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            getAaidMethod = providerClass.getMethod("getAAID", Context.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null instance, a null method or any exception from invoke all return null; a non-String
     * result fails the cast inside the try and also gives null.
     */
    private String invokeStringMethod(Context context, Method method) {
        if (this.providerInstance == null) {
            return null;
        }
        if (method == null) {
            return null;
        }

        try {
            return (String) method.invoke(this.providerInstance, context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getOaid() {
        return invokeStringMethod(this.context, this.getOaidMethod);
    }
}
