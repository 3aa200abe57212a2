package com.fenletia.piclock;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/** Shows each typed character as '*'. */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new AsteriskSequence(source);
	}

	private static class AsteriskSequence implements CharSequence {
		private final CharSequence source;

		AsteriskSequence(CharSequence source) {
			this.source = source;
		}

		public char charAt(int index) {
			return '*';
		}

		public int length() {
			return source.length();
		}

		public CharSequence subSequence(int start, int end) {
			// Slices stay masked too, so a selection keeps the source's length, e.g. characters 1
			// to 3 give two asterisks.
			return new AsteriskSequence(source.subSequence(start, end));
		}

		@Override
		public String toString() {
			return "*".repeat(length());
		}
	}
}
