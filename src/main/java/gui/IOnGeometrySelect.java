/*
 * Callback that GeometryView invokes with the row, hit element and click count of a left click.
 */
package gui;

import geometry.GeometryElement;

interface IOnGeometrySelect {
	void select(int pRow, GeometryElement pElement, int pClickCount);
}
