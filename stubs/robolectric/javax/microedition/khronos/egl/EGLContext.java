/*
 * Stand-in for the device's EGL under Robolectric (test class path only): getEGL answers an EGL
 * that has one display, reports no extensions, and matches any attribute list with one config.
 * The attribute lists asked for are kept in chosenAttributes, newest last.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class EGLContext {
	public static final List<int[]> chosenAttributes = new CopyOnWriteArrayList<int[]>();

	private static final EGLDisplay _display = new EGLDisplay() {};

	private static final EGL _egl = (EGL)Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
		(proxy, method, args) -> {
			switch (method.getName()) {
			case "eglGetDisplay":
				return _display;
			case "eglQueryString":
				return "";
			case "eglChooseConfig":
				chosenAttributes.add(((int[])args[1]).clone());
				((EGLConfig[])args[2])[0] = new EGLConfig() {};
				((int[])args[4])[0] = 1;
				return true;
			default:
				return method.invoke(new Object(), args);
			}
		});

	public static EGL getEGL() {
		return _egl;
	}

	public abstract javax.microedition.khronos.opengles.GL getGL();
}
