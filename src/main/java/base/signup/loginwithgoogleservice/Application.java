/*
 * An eagerly created singleton that holds one logout Callable, replaced on each setLogoutCallable
 * call.
 */
package base.signup.loginwithgoogleservice;

import java.util.concurrent.Callable;

public class Application {

    private static Application ourInstance = new Application();
    private Callable<Void> mLogoutCallable;

    public static Application getInstance() {
        return ourInstance;
    }

    /**
     * Private, so the instance created at class load is the only one.
     */
    private Application() {
    }

    public void setLogoutCallable(Callable<Void> callable) {
        this.mLogoutCallable = callable;
    }


}
