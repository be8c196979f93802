/*
 * Holds an instance that is created after the objects that need it, such as the services that the
 * authenticators reach only when they renew a token.
 */
package pt.gov.garlanix.mobile.android.util;

public class InterfaceHolder<T> {

    private volatile T instance;

    public T getInstance() {
        return instance;
    }

    public void setInstance(T instance) {
        this.instance = instance;
    }
}
