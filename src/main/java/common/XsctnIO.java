/*
 * Reads a line-based text description of a cross-section into an Xsctn of settings and an ordered
 * list of geometry elements. parse reads the lines once: set lines change settings, and element
 * lines start an element and pull its options from the following backslash-continued lines.
 * conversion, together with ensureLengthUnit, turns lengths into microns. The default length unit
 * lives in the Xsctn being built, so setting it affects only later lines. At the end, ground
 * planes are re-set with the smallest conductor height or diameter found.
 */
package common;

import geometry.CircularConductors;
import geometry.DielectricBlock;
import geometry.DielectricLayer;
import geometry.GeometryElement;
import geometry.GroundPlane;
import geometry.RectangleConductors;
import geometry.TrapezoidConductors;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

final public class XsctnIO
{
	/**
	 * Parse result; each default below stays when the input does not set it.
	 */
	public final static class Xsctn
	{
		public String mTitle = "";
		/**
		 * Held in microns, and rise time in picoseconds, the units parse converts into.
		 */
		public float  mCouplingLength_um = 1000F;
		public float  mRiseTime_ps = 100F;
		public float  mFrequency_Hz = 1E9F;
		/**
		 * Appended by ensureLengthUnit to bare numbers; a name that conversion does not know, such
		 * as mm, leaves those numbers unscaled.
		 */
		public String mDefaultLengthUnits = "meters";
		/**
		 * A set value that is not an integer gives 0.
		 */
		public int    CSEG = 10;
		public int    DSEG = 10;

		/**
		 * Elements in the order their lines appear in the input.
		 */
		public ArrayList<GeometryElement> mElements;

		public Xsctn()
		{
			mElements = new ArrayList<GeometryElement>();
		}

		/**
		 * Appends the default unit with no space when the value ends in a digit or dot: 5 becomes
		 * 5meters.
		 */
		public String ensureLengthUnit(final String value)
		{
			return isUnitless(value) ? value + mDefaultLengthUnits : value;
		}
	}

	/**
	 * Judges only the last character that is not a space: a digit or dot means no unit is given,
	 * and empty input counts as unitless.
	 */
	private static boolean isUnitless(final String value)
	{
		for (int i = value.length(); --i >= 0;)
		{
			char ch = value.charAt(i);
			if (!Character.isSpaceChar(ch))
			{
				return (  Character.isDigit( ch )
						|| (ch == '.') );
			}
		}

		return true;
	}

	/**
	 * Splits the text at the last digit or dot into number and unit, then scales from that unit to
	 * to_string: 25.4mils to microns gives 25.4 * 25.4 = 645.16. An equal, unlisted or empty unit,
	 * or an unlisted target, returns the number unscaled. Input with no digit or dot gives 0, and
	 * an unreadable number prefix throws NumberFormatException.
	 */
	private static float conversion(String from_string, String to_string)
	throws IllegalArgumentException
	{
		float v = 0;
		String unit = "";

		from_string = from_string.replace("\"", "");
		for (int i = from_string.length(); --i >= 0;)
		{
			char ch = from_string.charAt(i);
			if (  Character.isDigit( ch )
			   || (ch == '.') )
			{
				// A space before the unit stays in it: 5 mils gives the unit ' mils', which
				// matches no case.
				unit = from_string.substring(i + 1);
				v = Float.parseFloat(from_string.substring(0, i + 1));
				break;
			}
		}

		if (unit.equals(to_string))
			return v;

		if (to_string.equals("meters"))
		{
			switch (unit)
			{
			case "um":
			case "microns":
				return v * 1e-6f;
			case "meters":
				return v;
			case "inches":
				return v * 25.4e-3f;
			case "mils":
				return v * 25.4e-6f;
			}

			return v;
		}

		if (to_string.equals("microns")
		||  to_string.equals("um"))
		{
			switch (unit)
			{
			case "um":
			case "microns":
				return v;
			case "meters":
				return v * 1e6f;
			case "inches":
				return v * 25.4e3f;
			case "mils":
				return v * 25.4f;
			}

			return v;
		}

		if (to_string.equals("seconds"))
		{
			switch (unit)
			{
			case "ms":
				return v * 1e-3f;
			case "us":
				return v * 1e-6f;
			case "ns":
				return v * 1e-9f;
			case "ps":
				return v * 1e-12f;
			}

			return v;
		}

		// Rise times use this branch: 1ns gives 1000, and a bare 100 stays 100.
		if (to_string.equals("ps"))
		{
			switch (unit)
			{
			case "ms":
				return v * 1e9f;
			case "us":
				return v * 1e6f;
			case "ns":
				return v * 1e3f;
			case "seconds":
				return v * 1e12f;
			}

			return v;
		}

		// Other targets, such as siemens/meter, return the number as parsed.
		return v;
	}

	/**
	 * Reads the whole stream and closes it with the Scanner. Lines lacking the tokens they index
	 * raise ArrayIndexOutOfBoundsException, and unreadable lengths raise NumberFormatException;
	 * both reach the caller.
	 */
	public static Xsctn parse(final InputStream inputStream)
	throws Exception
	{
		try (Scanner scanner = new Scanner(inputStream))
		{
			Xsctn xsctn = new Xsctn();

			int ground_planes = 0;
			// MAX_VALUE means no conductor has been read yet.
			float thinnest_conductor = Float.MAX_VALUE;

			while ( scanner.hasNextLine() )
			{
				String line = scanner.nextLine().trim();
				// Blank lines, # comments and package lines are skipped.
				if (line.isEmpty() || line.startsWith("#") || line.startsWith("package"))
					continue;

				// Splits into at most three tokens, the third keeping the rest of the line with
				// its spaces.
				String[] data = line.split("\\s+", 3);
				if ("set".equals( data[0] ))
				{
					data[2] = data[2].replace("\"", "");
					// Setting names match by substring in this order, and the first match wins;
					// unknown names are ignored.
					if (data[1].contains("_title"))
					{
						xsctn.mTitle = data[2];
					}
					else if (data[1].contains("couplingLen"))
					{
						// A bare number takes the default unit in force at this line; a later
						// defaultLeng setting does not change it.
						xsctn.mCouplingLength_um = conversion(xsctn.ensureLengthUnit(data[2]), "microns");
					}
					else if (data[1].contains("riseTime"))
					{
						xsctn.mRiseTime_ps = conversion(data[2], "ps");
					}
					else if (data[1].contains("defaultLeng"))
					{
						xsctn.mDefaultLengthUnits = data[2];
					}
					else if (data[1].contains("CSEG"))
					{
						try {
							xsctn.CSEG = Integer.parseInt(data[2]);
						}
						catch(Exception e) {xsctn.CSEG = 0;}
					}
					else if (data[1].contains("DSEG"))
					{
						try {
							xsctn.DSEG = Integer.parseInt(data[2]);
						}
						catch(Exception e) {xsctn.DSEG = 0;}
					}

					continue;
				}

				// Only this test looks at the keyword token; the tests below search the whole
				// line, so their order decides which kind a line becomes.
				if (data[0].contains("oundPlane"))
				{
					ground_planes += 1;
					if (ground_planes > 2)
					{
						// at most two ground planes are used, further ones are ignored
						ground_planes = 2;
						continue;
					}
					// 35 is replaced after parsing when any conductor was read.
					xsctn.mElements.add( new GroundPlane(data[1], 35) );
				}
				else
				if (line.contains("lectricLayer"))
				{
					// A dielectric layer must follow a ground plane in the input.
					if (ground_planes == 0)
						throw new IOException("There must be a bottom ground plane!");

					String name = data[1];
					float thickness = 0;
					float lossTangent = 0;
					float permeability = 1;
					float permittivity = 0;

					// Each line holds one option, keyword in the first token and value in the
					// second. Reading ends after the first line without a backslash, and the next
					// line is read even when the header has none.
					while (scanner.hasNextLine())
					{
						line = scanner.nextLine().trim();
						data = line.split("\\s+", 3);

						// 4mils gives 101.6 microns; a bare 4 with the default meters gives 4e6.
						if (data[0].contains("-thickness"))
							thickness = conversion(xsctn.ensureLengthUnit( data[1]), "microns");
						else
						if (data[0].contains("-permittivity"))
						{
							try {
								permittivity = Float.parseFloat(data[1]);
							}
							catch( Exception e )
							{
								// An unreadable permittivity or loss tangent falls back to 0, and
								// an unreadable permeability to 1.
								permittivity = 0;
							}
						}
						else
						if (data[0].contains("-lossTangent"))
						{
							try {
								lossTangent = Float.parseFloat(data[1]);
							}
							catch( Exception e ) { lossTangent = 0; }
						}
						else
						if (data[0].contains("-permeability"))
						{
							try {
								permeability = Float.parseFloat(data[1]);
							}
							catch( Exception e ) { permeability = 1; }
						}
						if (line.lastIndexOf('\\') < 0)
							break;
					}

					xsctn.mElements.add(
							new DielectricLayer(name, permittivity, permeability, lossTangent, thickness));
				}
				else
				if (line.contains("ctangleDielec"))
				{
					String name = data[1];
					float width = 0;
					float height = 0;
					float lossTangent = 0;
					float permeability = 1;
					float permittivity = 0;
					float y_offset = 0;
					float x_offset = 0;

					while (scanner.hasNextLine())
					{
						line = scanner.nextLine().trim();
						data = line.split("\\s+", 3);

						if (data[0].contains("-height"))
							height = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-width"))
							width = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-permittivity"))
						{
							try {
								permittivity = Float.parseFloat(data[1]);
							}
							catch( Exception e )
							{
								permittivity = 0;
							}
						}
						else
						if (data[0].contains("-lossTangent"))
						{
							try {
								lossTangent = Float.parseFloat(data[1]);
							}
							catch( Exception e ) { lossTangent = 0; }
						}
						else
						if (data[0].contains("-permeability"))
						{
							try {
								permeability = Float.parseFloat(data[1]);
							}
							catch( Exception e ) { permeability = 1; }
						}
						else
						if (data[0].contains("-xOff"))
							x_offset = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-yOff"))
							y_offset = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						if (line.lastIndexOf('\\') < 0)
							break;
					}

					xsctn.mElements.add(
							new DielectricBlock(
									name, permittivity, permeability, lossTangent, width, height, x_offset, y_offset));
				}
				else
				if (line.contains("RectangleCon"))
				{
					// Conductors also read a count and a pitch; an unreadable count gives 0.
					String name = data[1];
					float width = 0;
					float height = 0;
					float conductivity = 0;
					float y_offset = 0;
					float x_offset = 0;
					float pitch = 0;
					int number = 1;

					while (scanner.hasNextLine())
					{
						line = scanner.nextLine().trim();
						data = line.split("\\s+", 3);

						if (data[0].contains("-height"))
							height = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-width"))
							width = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-conductivity"))
						{
							try {
								// The siemens/meter target leaves the number as parsed, so 5.8e7
								// stays 5.8e7; an unreadable prefix falls back to 58e6, while text
								// with no digit gives 0.
								conductivity = conversion(data[1], "siemens/meter");
							}
							catch( Exception e )
							{
								conductivity = 58e6f;
							}
						}
						else
						if (data[0].contains("-xOff"))
							x_offset = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-yOff"))
							y_offset = conversion(xsctn.ensureLengthUnit( data[1]), "microns");
						else
						if (data[0].contains("-number"))
						{
							try {
								number = Integer.parseInt(data[1]);
							}
							catch( Exception e )
							{
								number = 0;
							}
						}
						if (data[0].contains("-pitch"))
							pitch = conversion( xsctn.ensureLengthUnit(data[1]), "microns" );
						if (line.lastIndexOf('\\') < 0)
							break;
					}

					thinnest_conductor = Math.min(thinnest_conductor, height);

					// Names starting with gr mark ground conductors.
					boolean is_ground = name.startsWith("gr");
					xsctn.mElements.add(
							new RectangleConductors(
								name, is_ground, conductivity, width, height, x_offset, y_offset, number, pitch));
				}
				else
				if (line.contains("TrapezoidCon"))
				{
					String name = data[1];
					float top_width = 0;
					float bottom_width = 0;
					float height = 0;
					float conductivity = 0;
					float y_offset = 0;
					float x_offset = 0;
					float pitch = 0;
					int number = 1;

					while (scanner.hasNextLine())
					{
						line = scanner.nextLine().trim();
						data = line.split("\\s+", 3);

						if (data[0].contains("-height"))
							height = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-topWidth"))
							top_width = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-bottomWidth"))
							bottom_width = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-conductivity"))
						{
							try {
								// Parsed directly, so any unit text makes it fall back to 58e6.
								conductivity = Float.parseFloat(data[1]);
							}
							catch( Exception e )
							{
								conductivity = 58e6f;
							}
						}
						else
						if (data[0].contains("-xOff"))
							x_offset = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-yOff"))
							y_offset = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-number"))
						{
							try {
								number = Integer.parseInt(data[1]);
							}
							catch( Exception e )
							{
								number = 0;
							}
						}
						else
						if (data[0].contains("-pitch"))
							pitch = conversion(xsctn.ensureLengthUnit(data[1]), "microns");

						if (line.lastIndexOf('\\') < 0)
							break;
					}

					thinnest_conductor = Math.min(thinnest_conductor, height);

					final boolean is_ground = name.startsWith("gr");
					xsctn.mElements.add(new TrapezoidConductors(
									name, is_ground, conductivity, top_width, bottom_width,
									height, x_offset, y_offset, number, pitch));
				}
				else
				if (line.contains("CircleCon"))
				{
					final String name = data[1];
					float diameter = 0;
					float conductivity = 0;
					float y_offset = 0;
					float x_offset = 0;
					float pitch = 0;
					int number = 1;

					while (scanner.hasNextLine())
					{
						line = scanner.nextLine().trim();
						data = line.split("\\s+", 3);

						if (data[0].contains("-diameter"))
							diameter = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-conductivity"))
						{
							try {
								conductivity = Float.parseFloat(data[1]);
							}
							catch( Exception e )
							{
								conductivity = 58e6f;
							}
						}
						else
						if (data[0].contains("-xOff"))
							x_offset = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-yOff"))
							y_offset = conversion(xsctn.ensureLengthUnit(data[1]), "microns");
						else
						if (data[0].contains("-number"))
						{
							try {
								number = Integer.parseInt(data[1]);
							}
							catch( Exception e )
							{
								number = 0;
							}
						}
						else
						if (data[0].contains("-pitch"))
							pitch = conversion(xsctn.ensureLengthUnit(data[1]), "microns");

						if (line.lastIndexOf('\\') < 0)
							break;
					}

					// Circular conductors contribute their diameter to the minimum.
					thinnest_conductor = Math.min( thinnest_conductor, diameter );

					boolean is_ground = name.startsWith("gr");
					xsctn.mElements.add( new CircularConductors(
									name, is_ground, conductivity, diameter, x_offset, y_offset, number, pitch));
				}
			}

			// Conductor heights 35 and 17.5 give every ground plane 17.5; without any conductors,
			// the planes keep 35.
			if (thinnest_conductor < Float.MAX_VALUE)
			{
				for (GeometryElement element : xsctn.mElements)
				{
					if (element instanceof GroundPlane)
					{
						GroundPlane plane = (GroundPlane)element;
						plane.set(plane.getName(), thinnest_conductor);
					}
				}
			}

			return xsctn;
		}
	}
}
