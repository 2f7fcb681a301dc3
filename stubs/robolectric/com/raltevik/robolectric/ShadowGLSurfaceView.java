/*
 * Stand-in for the device's GL renderer: replaces GLSurfaceView's GL thread under Robolectric.
 * Once a renderer is set and the view is attached to a window, its own GL thread chooses the EGL
 * config (through the view's EGLConfigChooser, if any), calls onSurfaceCreated and then
 * onSurfaceChanged with the view's size; requestRender calls onDrawFrame; queueEvent runs events
 * in order on the same thread. The GL10 it hands over reports no extensions.
 */
package com.raltevik.robolectric;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	private static final List<ExecutorService> _glThreads = new CopyOnWriteArrayList<ExecutorService>();

	private static final GL10 _gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
		(proxy, method, args) -> method.getName().equals("glGetString") ? "" : null);

	@RealObject private GLSurfaceView _view;
	private GLSurfaceView.Renderer _renderer;
	private final ExecutorService _glThread = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	{
		_glThreads.add(_glThread);
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		_renderer = renderer;
		_view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {
				_createSurface();
			}

			@Override
			public void onViewDetachedFromWindow(View view) {
			}
		});
	}

	@Implementation
	protected void setEGLContextClientVersion(int version) {
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		_glThread.execute(event);
	}

	@Implementation
	protected void requestRender() {
		_glThread.execute(() -> _renderer.onDrawFrame(_gl));
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	private void _createSurface() {
		_glThread.execute(() -> {
			GLSurfaceView.EGLConfigChooser chooser = reflector(GLSurfaceViewReflector.class, _view).getEGLConfigChooser();
			EGLConfig config = null;
			if (chooser != null) {
				EGL10 egl = (EGL10)EGLContext.getEGL();
				config = chooser.chooseConfig(egl, egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY));
			}
			_renderer.onSurfaceCreated(_gl, config);
		});
		// The size is known once the window has laid the view out.
		_view.post(() -> _glThread.execute(() -> _renderer.onSurfaceChanged(_gl, _view.getWidth(), _view.getHeight())));
	}

	/**
	 * Runs the main looper and every GL thread until none has work left, as a device does on its
	 * own; the host's idle step.
	 */
	public static void idle() {
		for (int round = 0; round < 100; ++round) {
			for (ExecutorService glThread : _glThreads) {
				try {
					glThread.submit(() -> {}).get(10, TimeUnit.SECONDS);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			ShadowLooper mainLooper = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
			if (mainLooper.isIdle()) {
				return;
			}
			mainLooper.idle();
		}
	}

	@ForType(GLSurfaceView.class)
	interface GLSurfaceViewReflector {
		@Accessor("mEGLConfigChooser")
		GLSurfaceView.EGLConfigChooser getEGLConfigChooser();
	}
}
