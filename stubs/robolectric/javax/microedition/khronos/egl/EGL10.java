/*
 * Stand-in for the device's EGL 1.0 interface under Robolectric (test class path only): the
 * framework's own EGL10 reaches native GL code when it loads. Declares only what runs.
 */
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
	Object EGL_DEFAULT_DISPLAY = null;

	EGLDisplay eglGetDisplay(Object native_display);
	String eglQueryString(EGLDisplay display, int name);
	boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);
}
