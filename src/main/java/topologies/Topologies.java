/*
 * Declares the transmission-line topologies as Parameters records, groups them into four public
 * arrays, and runs the Jnmmtl field solver on them. Each record holds two images, a display name,
 * input fields and output fields. compute(Parameters, ...) passes a record to toXsctn, which picks
 * a BemTemplates generator by the record's name to produce cross-section text. It then parses and
 * solves that text on a worker thread, writes impedances back into the record and publishes the
 * record. compute(String, ...) solves caller-supplied cross-section text and publishes a formatted
 * text report instead. Both overloads share one static thread slot, so only one calculation runs
 * at a time and requests arriving meanwhile are ignored.
 */
package topologies;

import bem.Jnmmtl;

import common.InputField;
import common.InputField.DielectricField;
import common.InputField.SizeInputField;
import common.OutputField;
import common.Parameters;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import resources.Img;
import resources.L;

/**
 * Holds only static members: the topology records, the arrays that list them, the name-to-template
 * dispatch in toXsctn, and the two compute overloads that share the sThread slot.
 */
public final class Topologies
{
    /**
     * Single-layer surface microstrip with one height/dielectric pair (H1 passed 200, Er1 passed
     * 4.0), then W1, W2 and T1: five inputs and one Z0 output. The display string, newline
     * included, is repeated character for character as a case label in toXsctn, so renaming one
     * without the other gives an empty cross-section. "Impedance, Z0" is the same key
     * compute(Parameters) passes to setOutput.
     */
    private static final Parameters SurfaceMicrostrip1B = new Parameters(
            Img.SurfaceMicrostrip1B_48,
            "Surface\nMicrostrip 1B",
            Img.SurfaceMicrostrip1B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Adds a second height/dielectric pair, giving seven inputs. Both heights are passed 100
     * instead of the 200 used by the one-layer variant. As in every record here, W1 is the only
     * trace size field built with false as its third argument.
     */
    private static final Parameters SurfaceMicrostrip2B = new Parameters(
            Img.SurfaceMicrostrip2B_48,
            "Surface\nMicrostrip 2B",
            Img.SurfaceMicrostrip2B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Uses the same seven-field layout and Z0 output as SurfaceMicrostrip2B; only the images and
     * the name differ. The name routes toXsctn to getEmbeddedMicrostrip1B1A, so the different
     * structure comes from the template that name selects.
     */
    private static final Parameters EmbeddedMicrostrip1B1A = new Parameters(
            Img.EmbeddedMicrostrip1B1A_48,
            "Embedded\nMicrostrip 1B1A",
            Img.EmbeddedMicrostrip1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Three height/dielectric pairs (H1..H3, Er1..Er3, each height 100, each dielectric 4.0)
     * followed by W1, W2 and T1, giving nine inputs and a single Z0 output.
     */
    private static final Parameters EmbeddedMicrostrip1B2A = new Parameters(
            Img.EmbeddedMicrostrip1B2A_48,
            "Embedded\nMicrostrip 1B2A",
            Img.EmbeddedMicrostrip1B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Has the same nine inputs as EmbeddedMicrostrip1B2A. Its name differs from that record only
     * by the "1E" prefix, and the String switch in toXsctn compares whole strings exactly, so the
     * two map to separate templates.
     */
    private static final Parameters EmbeddedMicrostrip1E1B2A = new Parameters(
            Img.EmbeddedMicrostrip1E1B2A_48,
            "Embedded\nMicrostrip 1E1B2A",
            Img.EmbeddedMicrostrip1E1B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Nine inputs over three layers, laid out like the other three-layer single-conductor records,
     * and dispatched to getEmbeddedMicrostrip2B1A by its name.
     */
    private static final Parameters EmbeddedMicrostrip2B1A = new Parameters(
            Img.EmbeddedMicrostrip2B1A_48,
            "Embedded\nMicrostrip 2B1A",
            Img.EmbeddedMicrostrip2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * A two-layer, seven-input record declared after the three-layer ones. OneConductors lists it
     * directly after EmbeddedMicrostrip1B1A, because position in that array follows the
     * initializer order, not the declaration order.
     */
    private static final Parameters EmbeddedMicrostrip1E1B1A = new Parameters(
            Img.EmbeddedMicrostrip1E1B1A_48,
            "Embedded\nMicrostrip 1E1B1A",
            Img.EmbeddedMicrostrip1E1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Four height/dielectric pairs followed by W1, W2 and T1, giving eleven inputs, the most of
     * any single-conductor record. The output is still only Z0.
     */
    private static final Parameters EmbeddedMicrostrip2B2A = new Parameters(
            Img.EmbeddedMicrostrip2B2A_48,
            "Embedded\nMicrostrip 2B2A",
            Img.EmbeddedMicrostrip2B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Substrate 3 Height, H4",100, true),
                    new DielectricField("Substrate 4 Dielectric, Er4",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Same seven-field, two-layer layout as EmbeddedMicrostrip1B1A. The "Offset\nStripline 1B1A"
     * name sends toXsctn to getOffsetStripline1B1A instead.
     */
    private static final Parameters OffsetStripline1B1A = new Parameters(
            Img.OffsetStripline1B1A_48,
            "Offset\nStripline 1B1A",
            Img.OffsetStripline1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Nine inputs over three layers. It is the offset-stripline counterpart of
     * EmbeddedMicrostrip1B2A, with identical field labels and values.
     */
    private static final Parameters OffsetStripline1B2A = new Parameters(
            Img.OffsetStripline1B2A_48,
            "Offset\nStripline 1B2A",
            Img.OffsetStripline1B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Nine inputs over three layers; apart from its images and name it matches OffsetStripline1B2A
     * field for field.
     */
    private static final Parameters OffsetStripline2B1A = new Parameters(
            Img.OffsetStripline2B1A_48,
            "Offset\nStripline 2B1A",
            Img.OffsetStripline2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Eleven inputs over four layers, mirroring EmbeddedMicrostrip2B2A, with a single Z0 output.
     */
    private static final Parameters OffsetStripline2B2A = new Parameters(
            Img.OffsetStripline2B2A_48,
            "Offset\nStripline 2B2A",
            Img.OffsetStripline2B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Substrate 3 Height, H4",100, true),
                    new DielectricField("Substrate 4 Dielectric, Er4",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * The twelve single-conductor microstrip and stripline records, each with only a Z0 output, in
     * the order written here. The trailing comma is legal in a Java array initializer and adds no
     * element.
     */
    public static  final Parameters OneConductors[] = {
        SurfaceMicrostrip1B,
        SurfaceMicrostrip2B,
        EmbeddedMicrostrip1B1A,
        EmbeddedMicrostrip1E1B1A,
        EmbeddedMicrostrip1B2A,
        EmbeddedMicrostrip1E1B2A,
        EmbeddedMicrostrip2B1A,
        EmbeddedMicrostrip2B2A,
        OffsetStripline1B1A,
        OffsetStripline1B2A,
        OffsetStripline2B1A,
        OffsetStripline2B2A,
    };

    /**
     * The edge-coupled form of SurfaceMicrostrip1B. It inserts S1 (passed 200) between W2 and T1,
     * giving six inputs, and declares four outputs: Zdiff, Zcommon, Zodd and Zeven. Those four
     * names are the keys compute(Parameters) writes from the solver's odd and even impedances.
     */
    private static final Parameters EdgeCoupledSurfaceMicrostrip1B = new Parameters(
            Img.EdgeCoupledSurfaceMicrostrip1B_48,
            "Edge-Coupled\nSurface\nMicrostrip 1B",
            Img.EdgeCoupledSurfaceMicrostrip1B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Two layers plus W1, W2, S1 and T1, giving eight inputs, with the same four coupled-impedance
     * outputs as every edge-coupled record.
     */
    private static final Parameters EdgeCoupledSurfaceMicrostrip2B = new Parameters(
            Img.EdgeCoupledSurfaceMicrostrip2B_48,
            "Edge-Coupled\nSurface\nMicrostrip 2B",
            Img.EdgeCoupledSurfaceMicrostrip2B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170, false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Eight inputs over two layers, identical in labels and values to
     * EdgeCoupledSurfaceMicrostrip2B. The name selects a different template in toXsctn.
     */
    private static final Parameters EdgeCoupledEmbeddedMicrostrip1B1A = new Parameters(
            Img.EdgeCoupledEmbeddedMicrostrip1B1A_48,
            "Edge-Coupled\nEmbedded\nMicrostrip 1B1A",
            Img.EdgeCoupledEmbeddedMicrostrip1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150, true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Eight inputs, same as EdgeCoupledEmbeddedMicrostrip1B1A; only the "1E" in the name and the
     * images tell them apart.
     */
    private static final Parameters EdgeCoupledEmbeddedMicrostrip1E1B1A = new Parameters(
            Img.EdgeCoupledEmbeddedMicrostrip1E1B1A_48,
            "Edge-Coupled\nEmbedded\nMicrostrip 1E1B1A",
            Img.EdgeCoupledEmbeddedMicrostrip1E1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Three layers plus W1, W2, S1 and T1, giving ten inputs.
     */
    private static final Parameters EdgeCoupledEmbeddedMicrostrip1B2A = new Parameters(
            Img.EdgeCoupledEmbeddedMicrostrip1B2A_48,
            "Edge-Coupled\nEmbedded\nMicrostrip 1B2A",
            Img.EdgeCoupledEmbeddedMicrostrip1B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Ten inputs over three layers, the edge-coupled counterpart of EmbeddedMicrostrip1E1B2A.
     */
    private static final Parameters EdgeCoupledEmbeddedMicrostrip1E1B2A = new Parameters(
            Img.EdgeCoupledEmbeddedMicrostrip1E1B2A_48,
            "Edge-Coupled\nEmbedded\nMicrostrip 1E1B2A",
            Img.EdgeCoupledEmbeddedMicrostrip1E1B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Ten inputs over three layers; its H2 field differs from its siblings only in spacing, not in
     * value.
     */
    private static final Parameters EdgeCoupledEmbeddedMicrostrip2B1A = new Parameters(
            Img.EdgeCoupledEmbeddedMicrostrip2B1A_48,
            "Edge-Coupled\nEmbedded\nMicrostrip 2B1A",
            Img.EdgeCoupledEmbeddedMicrostrip2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100,true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Four layers plus W1, W2, S1 and T1, giving twelve inputs, the largest edge-coupled record.
     */
    private static final Parameters EdgeCoupledEmbeddedMicrostrip2B2A = new Parameters(
            Img.EdgeCoupledEmbeddedMicrostrip2B2A_48,
            "Edge-Coupled\nEmbedded\nMicrostrip 2B2A",
            Img.EdgeCoupledEmbeddedMicrostrip2B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Substrate 3 Height, H4", 100, true),
                    new DielectricField("Substrate 4 Dielectric, Er4",4.0),
                    new SizeInputField("Lower Trace Width, W1",170,false),
                    new SizeInputField("Upper Trace Width, W2", 150, true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Eight inputs over two layers, dispatched to getEdgeCoupledOffsetStripline1B1A.
     */
    private static final Parameters EdgeCoupledOffsetStripline1B1A = new Parameters(
            Img.EdgeCoupledOffsetStripline1B1A_48,
            "Edge-Coupled\nOffset\nStripline 1B1A",
            Img.EdgeCoupledOffsetStripline1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Ten inputs over three layers; the field list matches EdgeCoupledEmbeddedMicrostrip1B2A.
     */
    private static final Parameters EdgeCoupledOffsetStripline1B2A = new Parameters(
            Img.EdgeCoupledOffsetStripline1B2A_48,
            "Edge-Coupled\nOffset\nStripline 1B2A",
            Img.EdgeCoupledOffsetStripline1B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Ten inputs over three layers, identical to EdgeCoupledOffsetStripline1B2A apart from images
     * and name.
     */
    private static final Parameters EdgeCoupledOffsetStripline2B1A = new Parameters(
            Img.EdgeCoupledOffsetStripline2B1A_48,
            "Edge-Coupled\nOffset\nStripline 2B1A",
            Img.EdgeCoupledOffsetStripline2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Twelve inputs over four layers, the offset-stripline twin of
     * EdgeCoupledEmbeddedMicrostrip2B2A.
     */
    private static final Parameters EdgeCoupledOffsetStripline2B2A = new Parameters(
            Img.EdgeCoupledOffsetStripline2B2A_48,
            "Edge-Coupled\nOffset\nStripline 2B2A",
            Img.EdgeCoupledOffsetStripline2B2A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Substrate 3 Height, H4",100, true),
                    new DielectricField("Substrate 4 Dielectric, Er4",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    // broadside coupled
    private static final Parameters BroadsideCoupledStripline2S = new Parameters(
            Img.BroadsideCoupledStripline2S_48,
            "Broadside\nCoupled\nStripline 2S",
            Img.BroadsideCoupledStripline2S,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Offset, O1", 0, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Three layers plus W1, W2, O1 and T1, giving ten inputs. It takes a trace offset O1 (passed
     * 0) where edge-coupled records take a separation S1. Its field list equals
     * BroadsideCoupledStripline2S; only the images and the name that toXsctn switches on differ.
     */
    private static final Parameters BroadsideCoupledStripline3S = new Parameters(
            Img.BroadsideCoupledStripline3S_48,
            "Broadside\nCoupled\nStripline 3S",
            Img.BroadsideCoupledStripline3S,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",100, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",100, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",100, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Offset, O1", 0, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * The fourteen coupled records: twelve edge-coupled ones followed by the two broadside ones.
     * Each declares the four outputs Zdiff, Zcommon, Zodd and Zeven.
     */
    public static final Parameters TwoConductors[] = {
            EdgeCoupledSurfaceMicrostrip1B,
            EdgeCoupledSurfaceMicrostrip2B,
            EdgeCoupledEmbeddedMicrostrip1B1A,
            EdgeCoupledEmbeddedMicrostrip1E1B1A,
            EdgeCoupledEmbeddedMicrostrip1B2A,
            EdgeCoupledEmbeddedMicrostrip1E1B2A,
            EdgeCoupledEmbeddedMicrostrip2B1A,
            EdgeCoupledEmbeddedMicrostrip2B2A,
            EdgeCoupledOffsetStripline1B1A,
            EdgeCoupledOffsetStripline1B2A,
            EdgeCoupledOffsetStripline2B1A,
            EdgeCoupledOffsetStripline2B2A,
            BroadsideCoupledStripline2S,
            BroadsideCoupledStripline3S

    };

    //co-planar

    private static final Parameters SurfaceCoplanarStrips1B = new Parameters(
            Img.SurfaceCoplanarStrips1B_48,
            "Surface\nCoplanar Strips 1B",
            Img.SurfaceCoplanarStrips1B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990,true),
                    new SizeInputField("Ground Strip Separation, D1", 200,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Same eight inputs as SurfaceCoplanarStrips1B. Those are H1 passed 200, Er1, W1, W2, G1
     * passed 2000, G2 passed 1990, D1 passed 200 and T1. G1, like W1, is built with false as its
     * third argument. The only output is Z0.
     */
    private static final Parameters SurfaceCoplanarStripsWithGround1B = new Parameters(
            Img.SurfaceCoplanarStripsWithGround1B_48,
            "Surface\nCoplanar Strips\nWith Ground 1B",
            Img.SurfaceCoplanarStripsWithGround1B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990,true),
                    new SizeInputField("Ground Strip Separation, D1", 200,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Two layers, both heights passed 200, then the six trace and ground strip fields, giving ten
     * inputs and a Z0 output.
     */
    private static final Parameters SurfaceCoplanarStrips2B = new Parameters(
            Img.SurfaceCoplanarStrips2B_48,
            "Surface\nCoplanar Strips 2B",
            Img.SurfaceCoplanarStrips2B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990,true),
                    new SizeInputField("Ground Strip Separation, D1", 200,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Ten inputs, the same as SurfaceCoplanarStrips2B; the "With Ground" name spans three lines
     * and must match its three-line case label in toXsctn exactly.
     */
    private static final Parameters SurfaceCoplanarStripsWithGround2B = new Parameters(
            Img.SurfaceCoplanarStripsWithGround2B_48,
            "Surface\nCoplanar Strips\nWith Ground 2B",
            Img.SurfaceCoplanarStripsWithGround2B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Ten inputs over two layers, with each height again passed 200, unlike the 100 used by the
     * microstrip and stripline multi-layer records.
     */
    private static final Parameters EmbeddedCoplanarStrips1B1A = new Parameters(
            Img.EmbeddedCoplanarStrips1B1A_48,
            "Embedded\nCoplanar Strips 1B1A",
            Img.EmbeddedCoplanarStrips1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Ten inputs, matching EmbeddedCoplanarStrips1B1A field for field; the template picked by name
     * supplies the difference.
     */
    private static final Parameters EmbeddedCoplanarStripsWithGround1B1A = new Parameters(
            Img.EmbeddedCoplanarStripsWithGround1B1A_48,
            "Embedded\nCoplanar Strips\nWith Ground 1B1A",
            Img.EmbeddedCoplanarStripsWithGround1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Three layers plus W1, W2, G1, G2, D1 and T1, giving twelve inputs.
     */
    private static final Parameters EmbeddedCoplanarStrips2B1A = new Parameters(
            Img.EmbeddedCoplanarStrips2B1A_48,
            "Embedded\nCoplanar Strips 2B1A",
            Img.EmbeddedCoplanarStrips2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",200, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170, false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Twelve inputs over three layers, the "With Ground" counterpart of
     * EmbeddedCoplanarStrips2B1A.
     */
    private static final Parameters EmbeddedCoplanarStripsWithGround2B1A = new Parameters(
            Img.EmbeddedCoplanarStripsWithGround2B1A_48,
            "Embedded\nCoplanar Strips\nWith Ground 2B1A",
            Img.EmbeddedCoplanarStripsWithGround2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",200, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Ten inputs over two layers, dispatched to getOffsetCoplanarStrips1B1A.
     */
    private static final Parameters OffsetCoplanarStrips1B1A = new Parameters(
            Img.OffsetCoplanarStrips1B1A_48,
            "Offset\nCoplanar Strips 1B1A",
            Img.OffsetCoplanarStrips1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * Twelve inputs over three layers, the last single-conductor coplanar record.
     */
    private static final Parameters OffsetCoplanarStrips2B1A = new Parameters(
            Img.OffsetCoplanarStrips2B1A_48,
            "Offset\nCoplanar Strips 2B1A",
            Img.OffsetCoplanarStrips2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",200, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Z0")});

    /**
     * The ten coplanar records with a single Z0 output. Each "With Ground" variant sits right
     * after its plain variant, and the two offset records have no "With Ground" partner.
     */
    public static  final Parameters CoplanarOneConductors[] = {
            SurfaceCoplanarStrips1B,
            SurfaceCoplanarStripsWithGround1B,
            SurfaceCoplanarStrips2B,
            SurfaceCoplanarStripsWithGround2B,
            EmbeddedCoplanarStrips1B1A,
            EmbeddedCoplanarStripsWithGround1B1A,
            EmbeddedCoplanarStrips2B1A,
            EmbeddedCoplanarStripsWithGround2B1A,
            OffsetCoplanarStrips1B1A,
            OffsetCoplanarStrips2B1A,
    };

    // differential

    private static final Parameters DiffSurfaceCoplanarStrips1B = new Parameters(
            Img.DiffSurfaceCoplanarStrips1B_48,
            "Diff Surface\nCoplanar Strips 1B",
            Img.DiffSurfaceCoplanarStrips1B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990,true),
                    new SizeInputField("Ground Strip Separation, D1", 200,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Nine inputs: the coplanar 1B layout with S1 (passed 200) inserted after W2. It has the four
     * coupled-impedance outputs instead of Z0.
     */
    private static final Parameters DiffSurfaceCoplanarStripsWithGround1B = new Parameters(
            Img.DiffSurfaceCoplanarStripsWithGround1B_48,
            "Diff Surface\nCoplanar Strips\nWith Ground 1B",
            Img.DiffSurfaceCoplanarStripsWithGround1B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990,true),
                    new SizeInputField("Ground Strip Separation, D1", 200,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Two layers plus W1, W2, S1, G1, G2, D1 and T1, giving eleven inputs and four outputs.
     */
    private static final Parameters DiffSurfaceCoplanarStrips2B = new Parameters(
            Img.DiffSurfaceCoplanarStrips2B_48,
            "Diff Surface\nCoplanar Strips 2B",
            Img.DiffSurfaceCoplanarStrips2B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990,true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Eleven inputs, identical to DiffSurfaceCoplanarStrips2B apart from images and the three-line
     * name.
     */
    private static final Parameters DiffSurfaceCoplanarStripsWithGround2B = new Parameters(
            Img.DiffSurfaceCoplanarStripsWithGround2B_48,
            "Diff Surface\nCoplanar Strips\nWith Ground 2B",
            Img.DiffSurfaceCoplanarStripsWithGround2B,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Eleven inputs over two layers, each height passed 200.
     */
    private static final Parameters DiffEmbeddedCoplanarStrips1B1A = new Parameters(
            Img.DiffEmbeddedCoplanarStrips1B1A_48,
            "Diff Embedded\nCoplanar Strips 1B1A",
            Img.DiffEmbeddedCoplanarStrips1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Eleven inputs, same list as DiffEmbeddedCoplanarStrips1B1A; only the name decides which
     * template builds the cross-section.
     */
    private static final Parameters DiffEmbeddedCoplanarStripsWithGround1B1A = new Parameters(
            Img.DiffEmbeddedCoplanarStripsWithGround1B1A_48,
            "Diff Embedded\nCoplanar Strips\nWith Ground 1B1A",
            Img.DiffEmbeddedCoplanarStripsWithGround1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Three layers plus seven trace and ground fields, giving thirteen inputs, the longest field
     * lists in this class.
     */
    private static final Parameters DiffEmbeddedCoplanarStrips2B1A = new Parameters(
            Img.DiffEmbeddedCoplanarStrips2B1A_48,
            "Diff Embedded\nCoplanar Strips 2B1A",
            Img.DiffEmbeddedCoplanarStrips2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",200, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170, false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Thirteen inputs over three layers, the "With Ground" counterpart of
     * DiffEmbeddedCoplanarStrips2B1A.
     */
    private static final Parameters DiffEmbeddedCoplanarStripsWithGround2B1A = new Parameters(
            Img.DiffEmbeddedCoplanarStripsWithGround2B1A_48,
            "Diff Embedded\nCoplanar Strips\nWith Ground 2B1A",
            Img.DiffEmbeddedCoplanarStripsWithGround2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",200, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170, false),
                    new SizeInputField("Upper Trace Width, W2", 150, true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Eleven inputs over two layers, dispatched to getDiffOffsetCoplanarStrips1B1A.
     */
    private static final Parameters DiffOffsetCoplanarStrips1B1A = new Parameters(
            Img.DiffOffsetCoplanarStrips1B1A_48,
            "Diff Offset\nCoplanar Strips 1B1A",
            Img.DiffOffsetCoplanarStrips1B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170,false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200,true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * Thirteen inputs over three layers, the last record declared here.
     */
    private static final Parameters DiffOffsetCoplanarStrips2B1A = new Parameters(
            Img.DiffOffsetCoplanarStrips2B1A_48,
            "Diff Offset\nCoplanar Strips 2B1A",
            Img.DiffOffsetCoplanarStrips2B1A,
            new InputField[] {
                    new SizeInputField("Substrate 1 Height, H1",200, true),
                    new DielectricField("Substrate 1 Dielectric, Er1",4.0),
                    new SizeInputField("Substrate 2 Height, H2",200, true),
                    new DielectricField("Substrate 2 Dielectric, Er2",4.0),
                    new SizeInputField("Substrate 3 Height, H3",200, true),
                    new DielectricField("Substrate 3 Dielectric, Er3",4.0),
                    new SizeInputField("Lower Trace Width, W1", 170, false),
                    new SizeInputField("Upper Trace Width, W2", 150,true),
                    new SizeInputField("Trace Separation, S1", 200, true),
                    new SizeInputField("Lower Ground Strip Width, G1", 2000, false),
                    new SizeInputField("Upper Ground Strip Width, G2", 1990, true),
                    new SizeInputField("Ground Strip Separation, D1", 200, true),
                    new SizeInputField("Trace Thickness, T1", 35, true)},
            new OutputField[] {
                    new OutputField("Impedance, Zdiff"), new OutputField("Impedance, Zcommon"),
                    new OutputField("Impedance, Zodd"), new OutputField("Impedance, Zeven")});

    /**
     * The ten differential coplanar records. They follow the same order as CoplanarOneConductors,
     * each name carrying a "Diff " prefix, and each has the four coupled-impedance outputs.
     */
    public static  final Parameters CoplanarTwoConductors[] = {
            DiffSurfaceCoplanarStrips1B,
            DiffSurfaceCoplanarStripsWithGround1B,
            DiffSurfaceCoplanarStrips2B,
            DiffSurfaceCoplanarStripsWithGround2B,
            DiffEmbeddedCoplanarStrips1B1A,
            DiffEmbeddedCoplanarStripsWithGround1B1A,
            DiffEmbeddedCoplanarStrips2B1A,
            DiffEmbeddedCoplanarStripsWithGround2B1A,
            DiffOffsetCoplanarStrips1B1A,
            DiffOffsetCoplanarStrips2B1A,
    };

    /**
     * The one running worker thread, or null when idle, shared by both compute overloads. Both
     * methods return without starting work or calling the callback while it is non-null. It is
     * volatile because the worker clears it from its own thread in a finally block, outside the
     * class monitor that the compute methods hold when they read it.
     */
    private static volatile Thread sThread = null;

    /**
     * Maps a topology record to cross-section text by switching on params.getNameId() and calling
     * the BemTemplates getter written for that name. For example, a name of "Surface\nMicrostrip
     * 1B" calls getSurfaceMicrostrip1B(params). A name matching no case returns the empty string.
     * A null name throws NullPointerException, as any String switch on null does.
     */
    public static String toXsctn(final Parameters params)
    {
        // Starts empty because the switch has no default branch; an unknown name falls through to
        // the return unchanged.
        String xsctn = "";
        // The case labels repeat the display names given to the Parameters constructors above,
        // grouped in the same four sets as the public arrays.
        switch (params.getNameId())
        {
            // single conductor
            case "Surface\nMicrostrip 1B":
                xsctn = BemTemplates.getSurfaceMicrostrip1B(params);
                break;
            case "Surface\nMicrostrip 2B":
                xsctn = BemTemplates.getSurfaceMicrostrip2B(params);
                break;
            case "Embedded\nMicrostrip 1B1A":
                xsctn = BemTemplates.getEmbeddedMicrostrip1B1A(params);
                break;
            case "Embedded\nMicrostrip 1E1B1A":
                xsctn = BemTemplates.getEmbeddedMicrostrip1E1B1A(params);
                break;
            case "Embedded\nMicrostrip 1B2A":
                xsctn = BemTemplates.getEmbeddedMicrostrip1B2A(params);
                break;
            case "Embedded\nMicrostrip 1E1B2A":
                xsctn = BemTemplates.getEmbeddedMicrostrip1E1B2A(params);
                break;
            case "Embedded\nMicrostrip 2B1A":
                xsctn = BemTemplates.getEmbeddedMicrostrip2B1A(params);
                break;
            case "Embedded\nMicrostrip 2B2A":
                xsctn = BemTemplates.getEmbeddedMicrostrip2B2A(params);
                break;
            case "Offset\nStripline 1B1A":
                xsctn = BemTemplates.getOffsetStripline1B1A(params);
                break;
            case "Offset\nStripline 1B2A":
                xsctn = BemTemplates.getOffsetStripline1B2A(params);
                break;
            case "Offset\nStripline 2B1A":
                xsctn = BemTemplates.getOffsetStripline2B1A(params);
                break;
            case "Offset\nStripline 2B2A":
                xsctn = BemTemplates.getOffsetStripline2B2A(params);
                break;
            // coupled
            case "Edge-Coupled\nSurface\nMicrostrip 1B":
                xsctn = BemTemplates.getEdgeCoupledSurfaceMicrostrip1B(params);
                break;
            case "Edge-Coupled\nSurface\nMicrostrip 2B":
                xsctn = BemTemplates.getEdgeCoupledSurfaceMicrostrip2B(params);
                break;
            case "Edge-Coupled\nEmbedded\nMicrostrip 1B1A":
                xsctn = BemTemplates.getEdgeCoupledEmbeddedMicrostrip1B1A(params);
                break;
            case "Edge-Coupled\nEmbedded\nMicrostrip 1E1B1A":
                xsctn = BemTemplates.getEdgeCoupledEmbeddedMicrostrip1E1B1A(params);
                break;
            case "Edge-Coupled\nEmbedded\nMicrostrip 1B2A":
                xsctn = BemTemplates.getEdgeCoupledEmbeddedMicrostrip1B2A(params);
                break;
            case "Edge-Coupled\nEmbedded\nMicrostrip 1E1B2A":
                xsctn = BemTemplates.getEdgeCoupledEmbeddedMicrostrip1E1B2A(params);
                break;
            case "Edge-Coupled\nEmbedded\nMicrostrip 2B1A":
                xsctn = BemTemplates.getEdgeCoupledEmbeddedMicrostrip2B1A(params);
                break;
            case "Edge-Coupled\nEmbedded\nMicrostrip 2B2A":
                xsctn = BemTemplates.getEdgeCoupledEmbeddedMicrostrip2B2A(params);
                break;
            case "Edge-Coupled\nOffset\nStripline 1B1A":
                xsctn = BemTemplates.getEdgeCoupledOffsetStripline1B1A(params);
                break;
            case "Edge-Coupled\nOffset\nStripline 1B2A":
                xsctn = BemTemplates.getEdgeCoupledOffsetStripline1B2A(params);
                break;
            case "Edge-Coupled\nOffset\nStripline 2B1A":
                xsctn = BemTemplates.getEdgeCoupledOffsetStripline2B1A(params);
                break;
            case "Edge-Coupled\nOffset\nStripline 2B2A":
                xsctn = BemTemplates.getEdgeCoupledOffsetStripline2B2A(params);
                break;
            // Broadside records close the coupled group, matching the last two entries of
            // TwoConductors.
            case "Broadside\nCoupled\nStripline 2S":
                xsctn = BemTemplates.getBroadsideCoupledStripline2S(params);
                break;
            case "Broadside\nCoupled\nStripline 3S":
                xsctn = BemTemplates.getBroadsideCoupledStripline3S(params);
                break;
            // co-planar
            case "Surface\nCoplanar Strips 1B":
                xsctn = BemTemplates.getSurfaceCoplanarStrips1B(params);
                break;
            // Three-line names have two embedded newlines, so the label must carry both to match.
            case "Surface\nCoplanar Strips\nWith Ground 1B":
                xsctn = BemTemplates.getSurfaceCoplanarStripsWithGround1B(params);
                break;
            case "Surface\nCoplanar Strips 2B":
                xsctn = BemTemplates.getSurfaceCoplanarStrips2B(params);
                break;
            case "Surface\nCoplanar Strips\nWith Ground 2B":
                xsctn = BemTemplates.getSurfaceCoplanarStripsWithGround2B(params);
                break;
            case "Embedded\nCoplanar Strips 1B1A":
                xsctn = BemTemplates.getEmbeddedCoplanarStrips1B1A(params);
                break;
            case "Embedded\nCoplanar Strips\nWith Ground 1B1A":
                xsctn = BemTemplates.getEmbeddedCoplanarStripsWithGround1B1A(params);
                break;
            case "Embedded\nCoplanar Strips 2B1A":
                xsctn = BemTemplates.getEmbeddedCoplanarStrips2B1A(params);
                break;
            case "Embedded\nCoplanar Strips\nWith Ground 2B1A":
                xsctn = BemTemplates.getEmbeddedCoplanarStripsWithGround2B1A(params);
                break;
            // The two offset coplanar cases have no "With Ground" form, matching
            // CoplanarOneConductors.
            case "Offset\nCoplanar Strips 1B1A":
                xsctn = BemTemplates.getOffsetCoplanarStrips1B1A(params);
                break;
            case "Offset\nCoplanar Strips 2B1A":
                xsctn = BemTemplates.getOffsetCoplanarStrips2B1A(params);
                break;
            // differential
            case "Diff Surface\nCoplanar Strips 1B":
                xsctn = BemTemplates.getDiffSurfaceCoplanarStrips1B(params);
                break;
            case "Diff Surface\nCoplanar Strips\nWith Ground 1B":
                xsctn = BemTemplates.getDiffSurfaceCoplanarStripsWithGround1B(params);
                break;
            case "Diff Surface\nCoplanar Strips 2B":
                xsctn = BemTemplates.getDiffSurfaceCoplanarStrips2B(params);
                break;
            case "Diff Surface\nCoplanar Strips\nWith Ground 2B":
                xsctn = BemTemplates.getDiffSurfaceCoplanarStripsWithGround2B(params);
                break;
            case "Diff Embedded\nCoplanar Strips 1B1A":
                xsctn = BemTemplates.getDiffEmbeddedCoplanarStrips1B1A(params);
                break;
            case "Diff Embedded\nCoplanar Strips\nWith Ground 1B1A":
                xsctn = BemTemplates.getDiffEmbeddedCoplanarStripsWithGround1B1A(params);
                break;
            case "Diff Embedded\nCoplanar Strips 2B1A":
                xsctn = BemTemplates.getDiffEmbeddedCoplanarStrips2B1A(params);
                break;
            case "Diff Embedded\nCoplanar Strips\nWith Ground 2B1A":
                xsctn = BemTemplates.getDiffEmbeddedCoplanarStripsWithGround2B1A(params);
                break;
            case "Diff Offset\nCoplanar Strips 1B1A":
                xsctn = BemTemplates.getDiffOffsetCoplanarStrips1B1A(params);
                break;
            case "Diff Offset\nCoplanar Strips 2B1A":
                xsctn = BemTemplates.getDiffOffsetCoplanarStrips2B1A(params);
                break;

        }
        // Returns "" when no case matched; the caller hands that text to the parser as it is.
        return xsctn;
    }


    /**
     * Starts an asynchronous solve for one topology record and returns at once. The worker builds
     * the cross-section with toXsctn, parses it into a new Jnmmtl, runs the quasi-static
     * calculation and stores five impedance values in params. It then publishes params through the
     * callback. Both compute overloads are static synchronized, so they lock the same class
     * monitor and their check-then-assign of sThread cannot interleave.
     */
    public static synchronized void compute(final Parameters params, final IResultCallback callback)
    {
        // A solve is already running, so this request is dropped with no callback at all.
        if (sThread != null)
        {
            return;
        }
        // Assigned while still holding the monitor, so any later compute call sees the slot taken
        // until the worker clears it.
        sThread = new Thread("mmtl")
        {
            @Override
            public void run()
            {
                // Runs on the worker, not the caller, so the template code executes off the
                // calling thread.
                String xsctn = toXsctn(params);
                // The text is encoded as UTF-8 bytes and read through an in-memory stream that
                // try-with-resources closes on every exit.
                try (ByteArrayInputStream bis = new ByteArrayInputStream(xsctn.getBytes(StandardCharsets.UTF_8)))
                {
                    // A fresh solver per run, so no parsed structure or results carry over from an
                    // earlier solve.
                    Jnmmtl mmtl = new Jnmmtl(0, 0);
                    // Parsing must come before nmmtl_qsp_calculate, which works on the structure
                    // read here.
                    mmtl.nmmtl_parse_xsctn(bis);
                    // The callback is handed to the calculation as well. A false result is turned
                    // into an ArithmeticException with a localized message, so it reaches the
                    // catch block and is published like any other failure.
                    if (!mmtl.nmmtl_qsp_calculate(null,callback))
                    {
                        throw new ArithmeticException(L.get("Quasi-static parameters calculation error"));
                    }
                    // Reads the impedance of the first signal only. Every record still gets it
                    // written, whether or not it declares a Z0 output.
                    double z_0 = mmtl.getImpedance(0);
                    params.setOutput("Impedance, Z0",z_0);
                    // All five keys are written for every topology. How setOutput treats a key the
                    // record did not declare is up to Parameters.
                    double z_odd = mmtl.getImpedanceOdd();
                    params.setOutput("Impedance, Zodd",z_odd);
                    double z_even = mmtl.getImpedanceEven();
                    params.setOutput("Impedance, Zeven",z_even);
                    // Zdiff is twice the odd-mode impedance: with z_odd 50 and z_even 60, Zdiff is
                    // 100.
                    params.setOutput("Impedance, Zdiff",z_odd + z_odd);
                    // Zcommon is half the even-mode impedance: with z_even 60, Zcommon is 30.
                    params.setOutput("Impedance, Zcommon",0.5*z_even);

                }
                catch (Exception e)
                {
                    // The stack trace goes to standard error, and only the exception message,
                    // which can be null, reaches the callback.
                    e.printStackTrace();
                    callback.publish(e.getMessage());
                }
                finally
                {
                    // Cleared before publishing, so a compute call made from inside the callback
                    // is accepted rather than dropped. After a failure the callback gets the error
                    // message first and then params, holding whatever outputs were set before the
                    // exception.
                    sThread = null;
                    callback.publish(params);
                }
            }
        };
        // Starts the worker; the caller returns without waiting.
        sThread.start();
    }


    /**
     * Solves caller-supplied cross-section text and publishes a plain-text report rather than
     * updating a Parameters record. On success exactly one string is published; on failure only
     * the exception message is published. It shares the sThread slot with the other overload, so a
     * call while either kind of solve is running is ignored.
     */
    public static synchronized void compute(final String xsctn, final IResultCallback callback)
    {
        if (sThread != null)
        {
            // Busy: returns silently with no callback, the same as the Parameters overload.
            return;
        }
        sThread = new Thread("mmtl")
        {
            @Override
            public void run()
            {
                // Same UTF-8 in-memory stream as the other overload; the text is not checked
                // before parsing.
                try (ByteArrayInputStream bis = new ByteArrayInputStream(xsctn.getBytes(StandardCharsets.UTF_8)))
                {
                    // Again a new solver per run, so report values never mix results from two
                    // inputs.
                    Jnmmtl mmtl = new Jnmmtl(0, 0);
                    mmtl.nmmtl_parse_xsctn(bis);
                    // A failed quasi-static calculation becomes an ArithmeticException; nothing
                    // after it runs, and only its localized message is published.
                    if (!mmtl.nmmtl_qsp_calculate(null, callback))
                    {
                        throw new ArithmeticException(L.get("Quasi-static parameters calculation error"));
                    }
                    // DC resistance and crosstalk are computed here, before the report reads
                    // getDCResistance, getFarEndCrosstalk and getNearEndCrosstalk below.
                    mmtl.nmmtl_dc_resistance();
                    mmtl.nmmtl_xtk_calculate();
                    StringBuilder sb = new StringBuilder();
                    // The signal count shapes the report. The asymmetry and crosstalk sections
                    // appear only for more than one signal. The odd/even lines appear only for
                    // exactly two. Per-signal loops cover impedance, dielectric constant,
                    // velocity, delay and Rdc, and with zero signals those sections are headers
                    // only.
                    int signals = mmtl.getSignalCount();
                    if (signals > 1)
                    {
                        sb.append("**********\n").append("Asymmetry ratio for inductance matrix:\n");
                        // One call returns both the inductance and the electrostatic ratios, used
                        // by the two format calls that follow.
                        Jnmmtl.AsymmetryRatio asymmetry = mmtl.getMaxAsymmetryRatioForInductanceMatrix();
                        // In a format string %% prints one literal percent sign, so "1%%" appears
                        // as "1%" and each %f value is followed by "%".
                        sb.append(String.format("%f%% (max), %f%% (average).\n(Note values greater than 1%% are a probable indication of too few elements.\nTry adjusting CSEG and DSEG attributes.)\n\n",
                                asymmetry.mMaxInductanceAsymmetryRatio,
                                asymmetry.mAvgInductanceAsymmetryRatio));
                        // The second block reuses the same asymmetry result, reading its
                        // electrostatic max and average fields.
                        sb.append(String.format("**********\n"+
                                        "Asymmetry ratio for electrostatic induction matrix:\n" +
                                        "%f%% (max), %f%% (average).\n" +
                                        "(Note values greater than 1%% are a probable indication of too few elements.\n" +
                                        "Try adjusting CSEG and DSEG attributes.)\n" +
                                        "**********\n",
                                asymmetry.mMaxElectrostaticAsymmetryRatio,
                                asymmetry.mAvgElectrostaticAsymmetryRatio));
                    }
                    sb.append("\n").append("Characteristic Impedance (Ohms):\n");
                    // One line per signal, pairing getImpedance(i) with getSignalName(i) for the
                    // same index.
                    for (int i=0; i < signals; ++i)
                    {
                        final double z = mmtl.getImpedance(i);
                        final String name = mmtl.getSignalName(i);
                        sb.append(String.format("For Signal Line ::%s = %g\n",name,z));
                    }
                    // Odd/even and differential/common lines are written only for a pair of
                    // signals.
                    if (signals == 2)
                    {
                        double z_odd = mmtl.getImpedanceOdd();
                        double z_even = mmtl.getImpedanceEven();
                        sb.append("\n").append("Characteristic Impedance Odd/Even (Ohms):\n");
                        sb.append(String.format("  odd = %g\n even = %g\n",z_odd,z_even));
                        sb.append("\n").append("Characteristic Impedance Differential/Common (Ohms):\n");
                        // Same derivation as the other overload: z_odd 50 and z_even 60 print
                        // differential 100 and common 30.
                        sb.append(String.format(" differential = %g\n       common = %g\n",
                                z_odd + z_odd,
                                0.5 * z_even));
                    }
                    sb.append("\n").append("Effective Dielectric Constant:\n");
                    // Effective dielectric constant per signal, printed with %g like the
                    // impedances.
                    for (int i=0; i < signals; ++i)
                    {
                        final double er = mmtl.getEffectiveDielectricConstant(i);
                        final String name = mmtl.getSignalName(i);
                        sb.append(String.format("For Signal Line ::%s = %g\n",name,er));
                    }
                    sb.append("\n").append("Propagation Velocity (meters/second):\n");
                    // %15.7e prints scientific notation, 7 digits after the point, right-aligned
                    // in 15 characters.
                    for (int i=0; i < signals; ++i)
                    {
                        final double v = mmtl.getPropagationVelocity(i);
                        final String name = mmtl.getSignalName(i);
                        sb.append(String.format("For Signal Line ::%s = %15.7e\n",name,v));
                    }
                    if (signals == 2)
                    {
                        // Mode velocities are fetched only inside this two-signal branch.
                        double odd = mmtl.getPropagationVelocityOdd();
                        double even = mmtl.getPropagationVelocityEven();
                        sb.append("\n").append("Propagation Velocity Odd/Even (meters/second):\n");
                        sb.append(String.format("  odd = %g\n even = %g\n",odd,even));
                    }
                    sb.append("\n").append("Propagation Delay (seconds/meter):\n");
                    // Delay is recomputed as the reciprocal of each velocity: 1.5e8 m/s prints as
                    // about 6.6666667e-09 s/m. A velocity of 0 would print Infinity, since double
                    // division does not throw.
                    for (int i=0; i < signals; ++i)
                    {
                        final double v = mmtl.getPropagationVelocity(i);
                        final String name = mmtl.getSignalName(i);
                        sb.append(String.format("For Signal Line ::%s = %15.7e\n",name,1.0 / v));
                    }
                    if (signals == 2)
                    {
                        // Reads the two mode velocities again for the delay section and prints
                        // their reciprocals.
                        double odd = mmtl.getPropagationVelocityOdd();
                        double even = mmtl.getPropagationVelocityEven();
                        sb.append("\n").append("Propagation Delay Odd/Even (seconds/meter):\n");
                        sb.append(String.format("  odd = %g\n",1.0 / odd));
                        // %n writes the platform line separator, while the line above ends with
                        // \n.
                        sb.append(String.format(" even = %g%n",1.0 / even));
                    }
                    if (signals > 1)
                    {
                        sb.append("\n").append("Far-End (Forward) Cross Talk:\n");
                        sb.append("FXT(Active Signal, Passive Signal)\n");
                        // The nested loops with j > i visit each unordered pair once, active
                        // signal first. With three signals the pairs are (0,1), (0,2) and (1,2).
                        for (int i = 0; i < signals; ++i)
                        {
                            for (int j = 0; j < signals; ++j)
                            {
                                if (j > i)
                                {
                                    final String name1 = mmtl.getSignalName(i);
                                    final String name2 = mmtl.getSignalName(j);
                                    final double x = mmtl.getFarEndCrosstalk(i,j);
                                    // log10(0) would be negative infinity, so a zero coupling
                                    // prints "infinite dB" text instead. Otherwise dB is
                                    // 20·log10(|x|): x = 0.01 prints -40.000 dB.
                                    if (x != 0)
                                    {
                                        sb.append(String.format("FXT( ::%s , ::%s )= %8.3e = %8.3f dB%n",
                                                        name1,
                                                        name2,
                                                        x,
                                                        20*Math.log10(Math.abs(x))));
                                    }
                                    else
                                    {
                                        sb.append(String.format("FXT( ::%s , ::%s )= %8.3e = infinite dB%n",
                                                name1,
                                                name2,
                                                x));
                                    }
                                }
                            }
                        }
                        sb.append("\n").append("Near-End (Backward) Cross Talk:\n");
                        sb.append("BXT(Active Signal, Passive Signal)\n");
                        // Near-end crosstalk uses the same upper-triangle pair walk and zero guard
                        // as the far-end block.
                        for (int i = 0; i < signals; ++i)
                        {
                            for (int j = 0; j < signals; ++j)
                            {
                                if (j > i)
                                {
                                    final String name1 = mmtl.getSignalName(i);
                                    final String name2 = mmtl.getSignalName(j);
                                    final double x = mmtl.getNearEndCrosstalk(i, j);
                                    // A negative coefficient still gets a dB value, because the
                                    // absolute value is taken before the logarithm.
                                    if (x != 0)
                                    {
                                        sb.append(String.format("BXT( ::%s , ::%s )= %8.3e = %8.3f dB%n",
                                                name1,
                                                name2,
                                                x,
                                                20*Math.log10(Math.abs(x))));

                                    }
                                    else
                                    {
                                        sb.append(String.format("BXT( ::%s , ::%s )= %8.3e = infinite dB%n",
                                                name1,
                                                name2,
                                                x));
                                    }
                                }
                            }
                        }
                        // Printed only when crosstalk sections were written, that is for more than
                        // one signal.
                        sb.append("\n").append("NOTE: Cross talk results assume there are no reflections.\n");
                    }
                    // Rdc is listed for every signal, including single-signal structures.
                    sb.append("\n").append("Rdc:\n");
                    sb.append("Rdc( Signal ) Ohms/Meter\n");
                    for (int i=0; i < signals; ++i)
                    {
                        // Each value comes from nmmtl_dc_resistance, which ran earlier on this
                        // same solver.
                        sb.append(String.format("Rdc( ::%s ) = %15.7e\n",mmtl.getSignalName(i),mmtl.getDCResistance(i)));
                    }

                    // The report is published only after every section is built, so the callback
                    // never sees a partial report on success.
                    callback.publish(sb.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // As in the other overload, only the possibly null exception message is
                    // published.
                    callback.publish(e.getMessage());
                }
                finally
                {
                    // Frees the slot for the next request. Unlike the Parameters overload, nothing
                    // further is published here.
                    sThread = null;
                }
            }
        };
        // Starts the worker thread; the caller returns immediately.
        sThread.start();
    }
}
