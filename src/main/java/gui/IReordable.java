/*
 * Declares a callback taking a source and a destination position.
 */
package gui;

public interface IReordable {
	void reorder(int pSrc, int pDst);
}
