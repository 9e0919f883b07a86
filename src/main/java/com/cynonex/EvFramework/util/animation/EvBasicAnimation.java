/*
 * Describes a view animation by From/To pairs for rotation, translation (as a fraction of the
 * view's size and in pixels), scale, skew and alpha, and plays it through a private
 * android.view.animation.Animation subclass. The inner _Animation reads the owner's public fields,
 * decides once per run in initialize which groups differ from identity, and on each frame blends
 * every pair as from + (to - from) * interpolatedTime into the frame's matrix and alpha. Rotation
 * comes from a Camera shared by all instances, and the other steps are posted around the view's
 * center. createInvertedAnimation builds the same motion in reverse. The empty hooks let
 * subclasses act after the built-in setup and after each frame.
 */
package com.cynonex.EvFramework.util.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.cynonex.EvFramework.util.EvAnimation;
import com.cynonex.EvFramework.util.EvAnimationUsingSysAnimation;
import com.cynonex.EvFramework.util.EvLog;

import java.lang.ref.WeakReference;

public class EvBasicAnimation extends EvAnimationUsingSysAnimation {
	// ////////////////////////////////////////////////////////////
	// public methods
	// ////////////////////////////////////////////////////////////
	public EvBasicAnimation() {

	}

	/**
	 * Copies repeat count, repeat mode and duration, swaps every From/To pair and mirrors the
	 * curve, because an ease-in played backwards reads as an ease-out. Delay time and the target
	 * view are not copied.
	 */
	public EvBasicAnimation createInvertedAnimation() {
		EvBasicAnimation ani = new EvBasicAnimation();

		ani.setRepeatCount(this.getRepeatCount());
		ani.setRepeatMode(this.getRepeatMode());

		ani.setDuration(this.getDuration());
		// Linear and EaseInEaseOut look the same in both directions, so they are kept as they are.
		// Any other curve only reaches the log call and leaves the new animation's curve unset.
		switch (this.getCurve()) {
		case Linear:
			ani.setCurve(EvAnimationCurve.Linear);
			break;
		case EaseIn:
			ani.setCurve(EvAnimationCurve.EaseOut);
			break;
		case EaseOut:
			ani.setCurve(EvAnimationCurve.EaseIn);
			break;
		case EaseInEaseOut:
			ani.setCurve(EvAnimationCurve.EaseInEaseOut);
			break;
		default:
			EvLog.shouldNotGoHere();
			break;
		}

		// Swapping each pair reverses the motion: for example alpha 1 to 0 becomes 0 to 1, and
		// scale 1 to 0.5 becomes 0.5 to 1.
		ani.rotateXFrom = this.rotateXTo;
		ani.rotateXTo = this.rotateXFrom;
		ani.rotateYFrom = this.rotateYTo;
		ani.rotateYTo = this.rotateYFrom;
		ani.rotateZFrom = this.rotateZTo;
		ani.rotateZTo = this.rotateZFrom;
		ani.translateXFrom = this.translateXTo;
		ani.translateXTo = this.translateXFrom;
		ani.translateYFrom = this.translateYTo;
		ani.translateYTo = this.translateYFrom;
		ani.translatePixelXFrom = this.translatePixelXTo;
		ani.translatePixelXTo = this.translatePixelXFrom;
		ani.translatePixelYFrom = this.translatePixelYTo;
		ani.translatePixelYTo = this.translatePixelYFrom;
		ani.scaleXFrom = this.scaleXTo;
		ani.scaleXTo = this.scaleXFrom;
		ani.scaleYFrom = this.scaleYTo;
		ani.scaleYTo = this.scaleYFrom;
		ani.skewXFrom = this.skewXTo;
		ani.skewXTo = this.skewXFrom;
		ani.skewYFrom = this.skewYTo;
		ani.skewYTo = this.skewYFrom;
		ani.alphaFrom = this.alphaTo;
		ani.alphaTo = this.alphaFrom;

		return ani;
	}

	// ////////////////////////////////////////////////////////////
	// rotate side animation
	// ////////////////////////////////////////////////////////////
	public float rotateXFrom = 0.0f;
	/**
	 * Angles go to Camera.rotateX/Y/Z, which take degrees.
	 */
	public float rotateXTo = 0.0f;
	public float rotateYFrom = 0.0f;
	public float rotateYTo = 0.0f;
	public float rotateZFrom = 0.0f;
	public float rotateZTo = 0.0f;

	// ////////////////////////////////////////////////////////////
	// translate side animation
	// ////////////////////////////////////////////////////////////
	public float translateXFrom = 0.0f;
	/**
	 * Fractions of the view's own size: with width 200, a value of 0.5 shifts 100 pixels.
	 */
	public float translateXTo = 0.0f;
	public float translateYFrom = 0.0f;
	public float translateYTo = 0.0f;

	/**
	 * Absolute pixel offsets, posted after the fractional ones so that both add together.
	 */
	public int translatePixelXFrom = 0;
	public int translatePixelXTo = 0;
	public int translatePixelYFrom = 0;
	public int translatePixelYTo = 0;

	// ////////////////////////////////////////////////////////////
	// scale side animation
	// ////////////////////////////////////////////////////////////
	public float scaleXFrom = 1.0f;
	/**
	 * 1 means no scaling, and initialize treats any other value in these four as scale being in
	 * use.
	 */
	public float scaleXTo = 1.0f;
	public float scaleYFrom = 1.0f;
	public float scaleYTo = 1.0f;

	// ////////////////////////////////////////////////////////////
	// skew side animation
	// ////////////////////////////////////////////////////////////
	public float skewXFrom = 0.0f;
	/**
	 * Skew factors that are passed to Matrix.postSkew.
	 */
	public float skewXTo = 0.0f;
	public float skewYFrom = 0.0f;
	public float skewYTo = 0.0f;

	// ////////////////////////////////////////////////////////////
	// alpha side animation
	// ////////////////////////////////////////////////////////////
	public float alphaFrom = 1.0f;
	/**
	 * Alpha is written only when From and To differ, so equal values leave the frame's alpha
	 * unchanged even when they are not 1.
	 */
	public float alphaTo = 1.0f;

	// ////////////////////////////////////////////////////////////
	// protected methods
	// ////////////////////////////////////////////////////////////
	protected Animation onCreateSysAnimation() {
		// A fresh _Animation is made on each call. It reads the public fields on every frame, but
		// the flags that decide which groups to apply are fixed in initialize.
		return new _Animation(this);
	}

	protected void onUpdateSysAnimation(Animation sysAnimation) {

	}

	/**
	 * Called from _Animation.initialize after size, center and the flags are set.
	 */
	protected void onSysAnimationFrameInit(int width, int height) {
	}

	/**
	 * Called after the built-in matrix and alpha are written into t, so a subclass can add to them
	 * or override them.
	 */
	protected void onSysAnimationFrameUpdate(float interpolatedTime,
			Transformation t, int width, int height) {
	}

	// ////////////////////////////////////////////////////////////
	// protected/private types
	// ////////////////////////////////////////////////////////////
	private static class _Animation extends Animation {
		public _Animation(EvBasicAnimation owner) {
			// A weak reference, so the system animation does not keep its owner reachable.
			_owner = new WeakReference<EvBasicAnimation>(owner);
		}

		/**
		 * Integer halves give the center, so width 101 gives 50. The flags let applyTransformation
		 * skip any group whose From and To both equal the identity value.
		 */
		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);

			m_width = width;
			m_height = height;
			m_centerX = width / 2;
			m_centerY = height / 2;

			EvBasicAnimation owner = _owner.get();
			_hasRotate = owner.rotateXFrom != 0 || owner.rotateXTo != 0
					|| owner.rotateYFrom != 0 || owner.rotateYTo != 0
					|| owner.rotateZFrom != 0 || owner.rotateZTo != 0;
			_hasTranslate = owner.translateXFrom != 0
					|| owner.translateXTo != 0 || owner.translateYFrom != 0
					|| owner.translateYTo != 0;
			_hasTranslatePixel = owner.translatePixelXFrom != 0
					|| owner.translatePixelXTo != 0
					|| owner.translatePixelYFrom != 0
					|| owner.translatePixelYTo != 0;
			_hasScale = owner.scaleXFrom != 1 || owner.scaleXTo != 1
					|| owner.scaleYFrom != 1 || owner.scaleYTo != 1;
			_hasSkew = owner.skewXFrom != 0 || owner.skewXTo != 0
					|| owner.skewYFrom != 0 || owner.skewYTo != 0;

			owner.onSysAnimationFrameInit(width, height);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			EvBasicAnimation owner = _owner.get();

			// apply rotate
			Matrix matrix = t.getMatrix();
			// With no rotation, the frame matrix is used as supplied by the framework. With
			// rotation, getMatrix below overwrites it with the camera's result.
			if (_hasRotate) {
				final int amountMoveOutOfScreenZ = 0;

				// The camera is static and shared, so each frame's rotations are bracketed by save
				// and restore and do not carry into later frames or other instances.
				m_camera.save();

				// Each axis is skipped when both of its angles are zero. For example, rotateY from
				// 0 to 90 at interpolatedTime 0.5 turns 45 degrees.
				if (owner.rotateXFrom != 0.0f || owner.rotateXTo != 0.0f) {
					m_camera.translate(0, 0, amountMoveOutOfScreenZ);
					m_camera.rotateX(owner.rotateXFrom
							+ (owner.rotateXTo - owner.rotateXFrom)
							* interpolatedTime);
					m_camera.translate(0, 0, -amountMoveOutOfScreenZ);
				}
				if (owner.rotateYFrom != 0.0f || owner.rotateYTo != 0.0f) {
					m_camera.translate(0, 0, amountMoveOutOfScreenZ);
					m_camera.rotateY(owner.rotateYFrom
							+ (owner.rotateYTo - owner.rotateYFrom)
							* interpolatedTime);
					m_camera.translate(0, 0, -amountMoveOutOfScreenZ);
				}
				if (owner.rotateZFrom != 0.0f || owner.rotateZTo != 0.0f) {
					m_camera.translate(0, 0, amountMoveOutOfScreenZ);
					m_camera.rotateZ(owner.rotateZFrom
							+ (owner.rotateZTo - owner.rotateZFrom)
							* interpolatedTime);
					m_camera.translate(0, 0, -amountMoveOutOfScreenZ);
				}

				m_camera.getMatrix(matrix);
				m_camera.restore();
			}

			// The shift to minus center here and the shift back at the end make rotation, scale
			// and skew pivot on the view's center. A point is mapped as rotate(p - c), then
			// translate, scale and skew, then + c.
			matrix.preTranslate(-m_centerX, -m_centerY);

			// Translation is posted before scale, so the offset is scaled as well: a 100 pixel
			// shift with scale 0.5 ends up as 50 pixels from the center.
			if (_hasTranslate) {
				matrix.postTranslate(
						m_width
								* (owner.translateXFrom + (owner.translateXTo - owner.translateXFrom)
										* interpolatedTime),
						m_height
								* (owner.translateYFrom + (owner.translateYTo - owner.translateYFrom)
										* interpolatedTime));
			}
			if (_hasTranslatePixel) {
				matrix.postTranslate(
						owner.translatePixelXFrom
								+ (owner.translatePixelXTo - owner.translatePixelXFrom)
								* interpolatedTime, owner.translatePixelYFrom
								+ (owner.translatePixelYTo - owner.translatePixelYFrom)
								* interpolatedTime);
			}
			// For example, scale from 1 to 0.5 at interpolatedTime 0.5 gives 0.75 on that axis.
			if (_hasScale) {
				matrix.postScale(
						owner.scaleXFrom
								+ (owner.scaleXTo - owner.scaleXFrom)
								* interpolatedTime, owner.scaleYFrom
								+ (owner.scaleYTo - owner.scaleYFrom)
								* interpolatedTime);
			}
			if (_hasSkew) {
				matrix.postSkew(owner.skewXFrom
						+ (owner.skewXTo - owner.skewXFrom) * interpolatedTime,
						owner.skewYFrom
								+ (owner.skewYTo - owner.skewYFrom)
								* interpolatedTime);
			}
			if (owner.alphaFrom != owner.alphaTo) {
				t.setAlpha(owner.alphaFrom
						+ (owner.alphaTo - owner.alphaFrom) * interpolatedTime);
			}

			matrix.postTranslate(m_centerX, m_centerY);

			// The hook runs last, after every built-in step.
			owner.onSysAnimationFrameUpdate(interpolatedTime, t, m_width,
					m_height);
		}

		private WeakReference<EvBasicAnimation> _owner = null;

		private int m_width = 0;
		private int m_height = 0;
		private int m_centerX = 0;
		private int m_centerY = 0;

		private boolean _hasRotate = false;
		private boolean _hasTranslate = false;
		private boolean _hasTranslatePixel = false;
		private boolean _hasScale = false;
		private boolean _hasSkew = false;

		/**
		 * A single camera serves every instance on every frame, which relies on the save/restore
		 * pairing above.
		 */
		private static Camera m_camera = new Camera();
	}
}
