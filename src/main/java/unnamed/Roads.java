/*
 * Maps model resource names to slots in TiledLandscape.models and lays a group's road-side objects
 * along the track. parseIndex takes the digits after a "d2obj" or "g" prefix and adds 300 for "g"
 * names; registerName loads a MeshModel into that slot once; loadObjects reads a .DSG group and
 * adds one {position, side, slot} entry per object to TiledLandscape.roadEntries.
 */
package unnamed;

public class Roads {
	public Vec3 origin;
	public static int[][] objectIndices;
	
	public Roads() {
		origin = new Vec3();
	}
	
	/**
	 * A known index loads its model once into a fixed slot. The else branch appends at
	 * nextModelSlot and advances it.
	 */
	public static int registerName(final String modelResource) {
		final int parseIndex;
		if ((parseIndex = parseIndex(modelResource)) != -1) {
			if (TiledLandscape.models[parseIndex] == null) {
				TiledLandscape.models[parseIndex] = new MeshModel(modelResource);
			}
		}
		else {
			TiledLandscape.models[TiledLandscape.nextModelSlot] = new MeshModel(modelResource);
			return TiledLandscape.nextModelSlot++;
		}
		return parseIndex;
	}
	
	public static int parseIndex(String s) {
		final StringBuffer sb = new StringBuffer();
		// A name not starting with "d2", "/d", "/g" or "g" keeps the "g" prefix length. E.g.
		// "/g12z" reads "12" from index 2, stops at 'z' and returns 312; "d2obj7" returns 7.
		String prefix = "g";
		boolean isD2Object = false;
		if (s.substring(0, 2).equals("d2")) {
			isD2Object = true;
			prefix = "d2obj";
		}
		else if (s.substring(0, 2).equals("/d")) {
			isD2Object = true;
			prefix = "/d2obj";
		}
		else if (s.substring(0, 2).equals("/g")) {
			isD2Object = false;
			prefix = "/g";
		}
		else if (s.substring(0, 1).equals("g")) {
			isD2Object = false;
			prefix = "g";
		}
		int length;
		char ch;
		for (length = prefix.length(); length < s.length(); ++length) {
			if ((ch = s.charAt(length)) < '0' || ch > '9') {
				break;
			}
			sb.append(ch);
		}
		// With no digit after the prefix the string is empty and Integer.parseInt throws
		// NumberFormatException.
		final int index = Integer.parseInt(sb.toString());
		// "g" models are stored after the d2 objects
		if (isD2Object) {
			return index;
		}
		return index + 300;
	}
	
	public static void loadObjects(final int group, final int position, final int side) {
		final ConfigReader cfg = new ConfigReader(ResourceStore.readResource("/g" + group + "z" + ".DSG"));
		final int count = cfg.getInt("on");
		final short[][] points = new short[count][];
		final String[] names = new String[count];
		for (int i = 0; i < count; ++i) {
			points[i] = cfg.getShortArray("p" + i);
			names[i] = cfg.getString("o" + i);
		}
		// Objects are centred on position: each offset is the distance from point 0 minus half the
		// first-to-last span, so points at 0, 10 and 20 give -10, 0 and +10.
		int halfSpan = 0;
		if (count > 0) {
			final int dx = points[0][0] - points[count - 1][0];
			final int dy = points[0][1] - points[count - 1][1];
			final int dz = points[0][2] - points[count - 1][2];
			halfSpan = FixedMath.sqrt(dx * dx + dy * dy + dz * dz) / 2;
		}
		int distance = 0;
		for (int j = 0; j < count; ++j) {
			if (j != 0) {
				final int dx = points[0][0] - points[j][0];
				final int dy = points[0][1] - points[j][1];
				final int dz = points[0][2] - points[j][2];
				distance = FixedMath.sqrt(dx * dx + dy * dy + dz * dz);
			}
			// E.g. "g5#a" becomes "/g5", which is registered into slot 305.
			final int modelIndex = registerName(stripAfterHash("/" + names[j]));
			final int[] entry = { position + distance - halfSpan, side, modelIndex };
			TiledLandscape.roadEntries.addElement(entry);
		}
	}
	
	private static String stripAfterHash(final String s) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			final char ch;
			if ((ch = s.charAt(i)) == '#') {
				break;
			}
			sb.append(ch);
		}
		return sb.toString();
	}
}
