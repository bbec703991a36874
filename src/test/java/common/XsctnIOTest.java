/*
 * Parses cross-section text with XsctnIO and checks what it keeps: the bottom ground plane rule,
 * block offsets and material values, conversion to microns and picoseconds, and the defaults. Some
 * cases write elements with toXsctn in one unit and parse them back. The ground plane comes first
 * in each text, so the elements of interest are read from index 1.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import geometry.CircularConductors;
import geometry.DielectricBlock;
import geometry.DielectricLayer;
import geometry.GroundPlane;
import geometry.RectangleConductors;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XsctnIOTest
{
    private static XsctnIO.Xsctn parse(String text) throws Exception
    {
        return XsctnIO.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void dielectricLayerBelowTheFirstGroundPlaneIsRefused()
    {
        // A dielectric layer ahead of the first ground plane is refused with exactly this message.
        IOException e = assertThrows(IOException.class,
                () -> parse("DielectricLayer d \\\n -thickness 100\nGroundPlane g\n"));
        assertEquals("There must be a bottom ground plane!", e.getMessage());
    }

    @Test
    void dielectricBlockKeepsItsOffsets() throws Exception
    {
        // The asserts below show permittivity 3, permeability 1.5, loss tangent 0.02 and offsets
        // 40 and 20.
        DielectricBlock block = new DielectricBlock("b", 3, 1.5f, 0.02f, 100, 35, 40, 20);
        XsctnIO.Xsctn xsctn = parse("set ::Stackup::defaultLengthUnits \"microns\"\nGroundPlane g\n"
                + block.toXsctn(LengthEnum.um));
        DielectricBlock read = (DielectricBlock)xsctn.mElements.get(1);
        assertEquals(40, read.getOffsetX(), 1e-3);
        assertEquals(20, read.getOffsetY(), 1e-3);
        assertEquals(3, read.getPermittivity(), 1e-6);
        assertEquals(0.02, read.getLossTangent(), 1e-6);
        assertEquals(1.5, read.getPermeability(), 1e-6);
    }

    @Test
    void elementsWrittenInMilsAreReadBackInMicrons() throws Exception
    {
        // 254 microns is 10 mils and 127 microns is 5 mils, so values written in mils must come
        // back as the same microns.
        DielectricLayer layer = new DielectricLayer("d", 4, 1.5f, 0.02f, 254);
        CircularConductors wires = new CircularConductors("w", false, 5.8e7f, 25.4f, 0, 0, 3, 127);
        XsctnIO.Xsctn xsctn = parse("set ::Stackup::defaultLengthUnits \"mils\"\nGroundPlane g\n"
                + layer.toXsctn(LengthEnum.mil) + wires.toXsctn(LengthEnum.mil));
        DielectricLayer read = (DielectricLayer)xsctn.mElements.get(1);
        assertEquals(254, read.getThickness(), 1e-2);
        assertEquals(0.02, read.getLossTangent(), 1e-6);
        assertEquals(1.5, read.getPermeability(), 1e-6);
        assertEquals(127, ((CircularConductors)xsctn.mElements.get(2)).getPitch(), 1e-2);
    }

    @Test
    void lengthsAndTimesConvertToMicronsAndPicoseconds() throws Exception
    {
        XsctnIO.Xsctn xsctn = parse("set _title \"t\"\nset ::Stackup::couplingLength 0.05\n"
                + "set ::Stackup::riseTime 0.1ns\nset ::Stackup::defaultLengthUnits \"mils\"\nset CSEG 30\nset DSEG x\n"
                + "GroundPlane g\nRectangleConductors s \\\n -width 10 \\\n -height 1inches \\\n -xOffset 2 \\\n -yOffset 3\n");
        assertEquals("t", xsctn.mTitle);
        // The coupling length 0.05 becomes 50000 microns, so it is read in metres; 0.1ns becomes
        // 100 ps.
        assertEquals(50000, xsctn.mCouplingLength_um, 0.1);
        assertEquals(100, xsctn.mRiseTime_ps, 1e-3);
        assertEquals(30, xsctn.CSEG);
        // DSEG x is not a number and reads as 0.
        assertEquals(0, xsctn.DSEG);
        RectangleConductors s = (RectangleConductors)xsctn.mElements.get(1);
        // In mils, width 10 becomes 254 microns and yOffset 3 becomes 76.2, while 1inches carries
        // its own unit and gives 25400.
        assertEquals(254, s.getWidth(), 1e-3);
        assertEquals(25400, s.getHeight(), 1e-2);
        assertEquals(76.2, s.getOffsetY(), 1e-3);
        // the ground planes are drawn as thick as the thinnest conductor
        assertEquals(25400, ((GroundPlane)xsctn.mElements.get(0)).getThickness(), 1e-2);
        // without those lines: 0.001 m and 0.1 ns
        XsctnIO.Xsctn defaults = parse("GroundPlane g\n");
        assertEquals(1000, defaults.mCouplingLength_um, 1e-3);
        assertEquals(100, defaults.mRiseTime_ps, 1e-3);
    }
}
