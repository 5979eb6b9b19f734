/*
 * Runs each method call on an interface proxy while holding a monitor. The delegate call happens
 * inside that monitor. create builds a proxy whose handler gets a fresh lock, so calls through one
 * proxy are serialized but calls through different proxies don't block each other. unitTestCreate
 * uses a lock supplied by the caller instead.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** A class that wraps methods in a mutex, via the use of a dynamic proxy. */
class MutexWrapper implements InvocationHandler {
  private Object lock;
  private Object delegate;

  private MutexWrapper(Object delegate) {
    this.delegate = delegate;
    this.lock = new Object();
  }

  MutexWrapper(Object delegate, Object lock) {
    this.delegate = delegate;
    this.lock = lock;
  }

  /**
   * An exception thrown by the delegate is unwrapped from InvocationTargetException, so proxy
   * callers see the delegate's own exception. An access failure becomes a PlatformException that
   * names the method.
   */
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    synchronized(lock) {
      try {
        return method.invoke(delegate, args);
      } catch (InvocationTargetException e) {
        // Throw the cause of the invocation target exception
        throw e.getCause();
      } catch (IllegalAccessException e) {
        throw new PlatformException(MessageKey.PROXY_FAILURE, new Object[] {method.getName(), e.toString()});
      }
    }
  }

  /**
   * c must be an interface, as Proxy.newProxyInstance requires, and obj must implement it, because
   * method.invoke calls the interface method on obj.
   */
  static Object create(Class c, Object obj) {
    return Proxy.newProxyInstance(c.getClassLoader(),
                                  new Class[] { c },
                                  new MutexWrapper(obj));
  }

  /** Unit Test method. */
  static Object unitTestCreate(Class c, Object obj, Object lock) {
    return Proxy.newProxyInstance(c.getClassLoader(),
                                  new Class[] { c },
                                  new MutexWrapper(obj, lock));
  }
}
