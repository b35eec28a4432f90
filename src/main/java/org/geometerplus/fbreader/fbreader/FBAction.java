/*
 * Holds the FBReaderApp that an action works on. Because runAction is final, every run passes
 * through it to the subclass's run with the same arguments.
 */
package org.geometerplus.fbreader.fbreader;

/**
 * An action of the reader, run on its FBReaderApp.
 */
public abstract class FBAction {
	protected final FBReaderApp Reader;

	public FBAction(FBReaderApp fbreader) {
		Reader = fbreader;
	}

	protected abstract void run(Object... params);

	public final void runAction(Object... params) {
		run(params);
	}
}
