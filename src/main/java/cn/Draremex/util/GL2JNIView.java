/*
 * Hosts the engine's OpenGL ES 2 surface. The renderer initializes the engine with the app's
 * assets and the surface size whenever that size changes, then steps it once per frame. Start and
 * stop commands, touches and key releases are posted to the GL thread as tell calls.
 */
package cn.Draremex.util;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The engine's OpenGL ES 2 surface. Every call into NativeLib runs on the GL thread.
 */
public class GL2JNIView extends GLSurfaceView {

	public GL2JNIView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				// Runs on every surface size change, not only the first, so the engine is
				// initialized again with each new width and height.
				NativeLib.init(getContext().getAssets(), width, height);
			}

			public void onDrawFrame(GL10 gl) {
				NativeLib.step();
			}
		});
	}

	public void Start() {
		onResume();
		// The start command is queued only after the render thread is resumed, and the stop
		// command is queued before it is paused.
		tell(NativeLib.Command, NativeLib.COMMAND_CODE_START, 0, 0);
	}

	public void Stop() {
		tell(NativeLib.Command, NativeLib.COMMAND_CODE_STOP, 0, 0);
		onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are truncated to whole pixels. Returning true claims every touch, so the
		// rest of each gesture keeps coming here.
		tell(NativeLib.Motion_Event, event.getAction(), (int) event.getX(), (int) event.getY());
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		tell(NativeLib.KEY_EVENT, keyCode, 0, 0);
		return true;
	}

	/**
	 * Parameters are final so the Runnable can capture them; queued runnables run on the GL thread
	 * in the order they were queued.
	 */
	private void tell(final int type, final int code, final int x, final int y) {
		queueEvent(new Runnable() {
			public void run() {
				NativeLib.tell(type, code, x, y);
			}
		});
	}
}
