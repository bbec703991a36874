/*
 * Holds the base names of PNG images as string constants; each value is spelled exactly like its
 * field name. L.loadImage and L.loadIcon turn such a name into the class-path resource
 * /img/<name>.png. A name with no matching file gives a null result rather than an exception:
 * loadIcon returns null when the resource URL is missing, and loadImage catches the read failure
 * and returns null. The fields are compile-time constants, so classes that use them copy the
 * literal in when compiled; changing a value needs those callers rebuilt as well.
 */
package resources;

/**
 * List of image filenames, without .png extension.
 */
public final class Img {
	// tool bar images
	public static final String IcoApp_128                                  = "IcoApp_128";
	/**
	 * The string value, not the field name, is what gets looked up. Renaming an image file means
	 * changing the value here too, or the icon silently comes back as null. For example,
	 * Execute_48 resolves to /img/Execute_48.png.
	 */
	public static final String Execute_48                                  = "Execute_48";
	public static final String Structures_48                               = "Structures_48";
	public static final String ZoomAll_32                                  = "ZoomAll_32";
	public static final String ZoomIn_32                                   = "ZoomIn_32";
	public static final String ZoomOut_32                                  = "ZoomOut_32";
	// structure icons
	public static final String EditStructure_48                            = "EditStructure_48";
	public static final String NewGroundPlane_48                           = "NewGroundPlane_48";
	public static final String NewDielectricLayer_48                       = "NewDielectricLayer_48";
	public static final String NewDielectricBlock_48                       = "NewDielectricBlock_48";
	public static final String NewRectangleConductors_48                   = "NewRectangleConductors_48";
	public static final String NewTrapezoidConductors_48                   = "NewTrapezoidConductors_48";
	public static final String NewCircularConductors_48                    = "NewCircularConductors_48";
	
	// menu icons
	public static final String SingleEndedStructures_48                    = "SingleEndedStructures_48";
	public static final String DifferentialStructures_48                   = "DifferentialStructures_48";
	public static final String CoplanarSingleEndedStructures_48            = "CoplanarSingleEndedStructures_48";
	public static final String CoplanarDifferentialStructures_48           = "CoplanarDifferentialStructures_48";
	
	// structure image thumbnails
	public static final String SurfaceMicrostrip1B                         = "SurfaceMicrostrip1B";
	public static final String SurfaceMicrostrip1B_48                      = "SurfaceMicrostrip1B_48";
	public static final String SurfaceMicrostrip2B                         = "SurfaceMicrostrip2B";
	public static final String SurfaceMicrostrip2B_48                      = "SurfaceMicrostrip2B_48";
	public static final String EmbeddedMicrostrip1B1A                      = "EmbeddedMicrostrip1B1A";
	public static final String EmbeddedMicrostrip1B1A_48                   = "EmbeddedMicrostrip1B1A_48";
	public static final String EmbeddedMicrostrip1B2A                      = "EmbeddedMicrostrip1B2A";
	public static final String EmbeddedMicrostrip1B2A_48                   = "EmbeddedMicrostrip1B2A_48";
	public static final String EmbeddedMicrostrip1E1B1A                    = "EmbeddedMicrostrip1E1B1A";
	public static final String EmbeddedMicrostrip1E1B1A_48                 = "EmbeddedMicrostrip1E1B1A_48";
	public static final String EmbeddedMicrostrip1E1B2A                    = "EmbeddedMicrostrip1E1B2A";
	public static final String EmbeddedMicrostrip1E1B2A_48                 = "EmbeddedMicrostrip1E1B2A_48";
	public static final String EmbeddedMicrostrip2B1A                      = "EmbeddedMicrostrip2B1A";
	public static final String EmbeddedMicrostrip2B1A_48                   = "EmbeddedMicrostrip2B1A_48";
	public static final String EmbeddedMicrostrip2B2A                      = "EmbeddedMicrostrip2B2A";
	public static final String EmbeddedMicrostrip2B2A_48                   = "EmbeddedMicrostrip2B2A_48";
	public static final String OffsetStripline1B1A                         = "OffsetStripline1B1A";
	public static final String OffsetStripline1B1A_48                      = "OffsetStripline1B1A_48";
	public static final String OffsetStripline1B2A                         = "OffsetStripline1B2A";
	public static final String OffsetStripline1B2A_48                      = "OffsetStripline1B2A_48";
	public static final String OffsetStripline2B1A                         = "OffsetStripline2B1A";
	public static final String OffsetStripline2B1A_48                      = "OffsetStripline2B1A_48";
	public static final String OffsetStripline2B2A                         = "OffsetStripline2B2A";
	public static final String OffsetStripline2B2A_48                      = "OffsetStripline2B2A_48";
	
	/**
	 * The edge-coupled group repeats the microstrip and stripline variants above: surface 1B and
	 * 2B, embedded 1B1A through 2B2A including the 1E prefixes, and offset stripline 1B1A through
	 * 2B2A. Each one is again paired with a _48 name.
	 */
	public static final String EdgeCoupledSurfaceMicrostrip1B              = "EdgeCoupledSurfaceMicrostrip1B";
	public static final String EdgeCoupledSurfaceMicrostrip1B_48           = "EdgeCoupledSurfaceMicrostrip1B_48";
	public static final String EdgeCoupledEmbeddedMicrostrip1B1A           = "EdgeCoupledEmbeddedMicrostrip1B1A";
	public static final String EdgeCoupledEmbeddedMicrostrip1B1A_48        = "EdgeCoupledEmbeddedMicrostrip1B1A_48";
	public static final String EdgeCoupledEmbeddedMicrostrip1B2A           = "EdgeCoupledEmbeddedMicrostrip1B2A";
	public static final String EdgeCoupledEmbeddedMicrostrip1B2A_48        = "EdgeCoupledEmbeddedMicrostrip1B2A_48";
	public static final String EdgeCoupledEmbeddedMicrostrip1E1B1A         = "EdgeCoupledEmbeddedMicrostrip1E1B1A";
	public static final String EdgeCoupledEmbeddedMicrostrip1E1B1A_48      = "EdgeCoupledEmbeddedMicrostrip1E1B1A_48";
	public static final String EdgeCoupledEmbeddedMicrostrip1E1B2A         = "EdgeCoupledEmbeddedMicrostrip1E1B2A";
	public static final String EdgeCoupledEmbeddedMicrostrip1E1B2A_48      = "EdgeCoupledEmbeddedMicrostrip1E1B2A_48";
	public static final String EdgeCoupledSurfaceMicrostrip2B              = "EdgeCoupledSurfaceMicrostrip2B";
	public static final String EdgeCoupledSurfaceMicrostrip2B_48           = "EdgeCoupledSurfaceMicrostrip2B_48";
	public static final String EdgeCoupledEmbeddedMicrostrip2B1A           = "EdgeCoupledEmbeddedMicrostrip2B1A";
	public static final String EdgeCoupledEmbeddedMicrostrip2B1A_48        = "EdgeCoupledEmbeddedMicrostrip2B1A_48";
	public static final String EdgeCoupledEmbeddedMicrostrip2B2A           = "EdgeCoupledEmbeddedMicrostrip2B2A";
	public static final String EdgeCoupledEmbeddedMicrostrip2B2A_48        = "EdgeCoupledEmbeddedMicrostrip2B2A_48";
	public static final String EdgeCoupledOffsetStripline1B1A              = "EdgeCoupledOffsetStripline1B1A";
	public static final String EdgeCoupledOffsetStripline1B1A_48           = "EdgeCoupledOffsetStripline1B1A_48";
	public static final String EdgeCoupledOffsetStripline1B2A              = "EdgeCoupledOffsetStripline1B2A";
	public static final String EdgeCoupledOffsetStripline1B2A_48           = "EdgeCoupledOffsetStripline1B2A_48";
	public static final String EdgeCoupledOffsetStripline2B1A              = "EdgeCoupledOffsetStripline2B1A";
	public static final String EdgeCoupledOffsetStripline2B1A_48           = "EdgeCoupledOffsetStripline2B1A_48";
	public static final String EdgeCoupledOffsetStripline2B2A              = "EdgeCoupledOffsetStripline2B2A";
	public static final String EdgeCoupledOffsetStripline2B2A_48           = "EdgeCoupledOffsetStripline2B2A_48";
	
	/**
	 * This group has only two structures, 2S and 3S, each with its _48 partner.
	 */
	public static final String BroadsideCoupledStripline2S                 = "BroadsideCoupledStripline2S";
	public static final String BroadsideCoupledStripline2S_48              = "BroadsideCoupledStripline2S_48";
	public static final String BroadsideCoupledStripline3S                 = "BroadsideCoupledStripline3S";
	public static final String BroadsideCoupledStripline3S_48              = "BroadsideCoupledStripline3S_48";
	
	/**
	 * The surface and embedded coplanar groups each come in plain and WithGround forms for every
	 * variant, so four structures make eight constants per group.
	 */
	public static final String SurfaceCoplanarStrips1B                     = "SurfaceCoplanarStrips1B";
	public static final String SurfaceCoplanarStrips1B_48                  = "SurfaceCoplanarStrips1B_48";
	public static final String SurfaceCoplanarStripsWithGround1B           = "SurfaceCoplanarStripsWithGround1B";
	public static final String SurfaceCoplanarStripsWithGround1B_48        = "SurfaceCoplanarStripsWithGround1B_48";
	public static final String SurfaceCoplanarStrips2B                     = "SurfaceCoplanarStrips2B";
	public static final String SurfaceCoplanarStrips2B_48                  = "SurfaceCoplanarStrips2B_48";
	public static final String SurfaceCoplanarStripsWithGround2B           = "SurfaceCoplanarStripsWithGround2B";
	public static final String SurfaceCoplanarStripsWithGround2B_48        = "SurfaceCoplanarStripsWithGround2B_48";
	
	public static final String EmbeddedCoplanarStrips1B1A                  = "EmbeddedCoplanarStrips1B1A";
	public static final String EmbeddedCoplanarStrips1B1A_48               = "EmbeddedCoplanarStrips1B1A_48";
	public static final String EmbeddedCoplanarStripsWithGround1B1A        = "EmbeddedCoplanarStripsWithGround1B1A";
	public static final String EmbeddedCoplanarStripsWithGround1B1A_48     = "EmbeddedCoplanarStripsWithGround1B1A_48";
	public static final String EmbeddedCoplanarStrips2B1A                  = "EmbeddedCoplanarStrips2B1A";
	public static final String EmbeddedCoplanarStrips2B1A_48               = "EmbeddedCoplanarStrips2B1A_48";
	public static final String EmbeddedCoplanarStripsWithGround2B1A        = "EmbeddedCoplanarStripsWithGround2B1A";
	public static final String EmbeddedCoplanarStripsWithGround2B1A_48     = "EmbeddedCoplanarStripsWithGround2B1A_48";
	
	/**
	 * Unlike the surface and embedded coplanar groups, the offset group has no WithGround
	 * variants, only 1B1A and 2B1A.
	 */
	public static final String OffsetCoplanarStrips1B1A                    = "OffsetCoplanarStrips1B1A";
	public static final String OffsetCoplanarStrips1B1A_48                 = "OffsetCoplanarStrips1B1A_48";
	public static final String OffsetCoplanarStrips2B1A                    = "OffsetCoplanarStrips2B1A";
	public static final String OffsetCoplanarStrips2B1A_48                 = "OffsetCoplanarStrips2B1A_48";
	
	/**
	 * The Diff groups mirror the single-ended coplanar groups above one for one, using the same
	 * variant suffixes with a Diff prefix. Adding a variant to one family usually needs the
	 * matching entry and image in the other.
	 */
	public static final String DiffSurfaceCoplanarStrips1B                 = "DiffSurfaceCoplanarStrips1B";
	public static final String DiffSurfaceCoplanarStrips1B_48              = "DiffSurfaceCoplanarStrips1B_48";
	public static final String DiffSurfaceCoplanarStripsWithGround1B       = "DiffSurfaceCoplanarStripsWithGround1B";
	public static final String DiffSurfaceCoplanarStripsWithGround1B_48    = "DiffSurfaceCoplanarStripsWithGround1B_48";
	public static final String DiffSurfaceCoplanarStrips2B                 = "DiffSurfaceCoplanarStrips2B";
	public static final String DiffSurfaceCoplanarStrips2B_48              = "DiffSurfaceCoplanarStrips2B_48";
	public static final String DiffSurfaceCoplanarStripsWithGround2B       = "DiffSurfaceCoplanarStripsWithGround2B";
	public static final String DiffSurfaceCoplanarStripsWithGround2B_48    = "DiffSurfaceCoplanarStripsWithGround2B_48";
	
	public static final String DiffEmbeddedCoplanarStrips1B1A              = "DiffEmbeddedCoplanarStrips1B1A";
	public static final String DiffEmbeddedCoplanarStrips1B1A_48           = "DiffEmbeddedCoplanarStrips1B1A_48";
	public static final String DiffEmbeddedCoplanarStripsWithGround1B1A    = "DiffEmbeddedCoplanarStripsWithGround1B1A";
	public static final String DiffEmbeddedCoplanarStripsWithGround1B1A_48 = "DiffEmbeddedCoplanarStripsWithGround1B1A_48";
	public static final String DiffEmbeddedCoplanarStrips2B1A              = "DiffEmbeddedCoplanarStrips2B1A";
	public static final String DiffEmbeddedCoplanarStrips2B1A_48           = "DiffEmbeddedCoplanarStrips2B1A_48";
	public static final String DiffEmbeddedCoplanarStripsWithGround2B1A    = "DiffEmbeddedCoplanarStripsWithGround2B1A";
	public static final String DiffEmbeddedCoplanarStripsWithGround2B1A_48 = "DiffEmbeddedCoplanarStripsWithGround2B1A_48";
	
	/**
	 * This is the last pair of groups; like the single-ended offset group, it has only the 1B1A
	 * and 2B1A variants and no WithGround form.
	 */
	public static final String DiffOffsetCoplanarStrips1B1A                = "DiffOffsetCoplanarStrips1B1A";
	public static final String DiffOffsetCoplanarStrips1B1A_48             = "DiffOffsetCoplanarStrips1B1A_48";
	public static final String DiffOffsetCoplanarStrips2B1A                = "DiffOffsetCoplanarStrips2B1A";
	public static final String DiffOffsetCoplanarStrips2B1A_48             = "DiffOffsetCoplanarStrips2B1A_48";
}
