/*
 * Builds a mesh from a named resource: up to four PNG images plus a binary .MSH file read in a
 * fixed order of vertices, flags, quads, triangles, bone ids, width, height and edges. Each list
 * begins with an unsigned byte count, so none holds more than 255 entries, and the index lists
 * store one byte per index. Loading runs once from the constructor. Read failures are only
 * printed, so fields after the failing point stay at their defaults.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class MeshModel {
    public String name;

    public short[][] vertices;

    public short[][] quads;
    public int[] flags;

    private short[] boneIds;

    public short[][] triangles;

    public int width = 0;
    public int height = 0;

    public int[][] edges;

    public Image[] images;

    public MeshModel(String fileName) {
        load(fileName, this);
    }

    private void load(String fileName, MeshModel model) {
        model.name = fileName;
        try {
            // A missing or bad image at any index discards all of them and leaves images null.
            images = new Image[4];
            for (int i = 0; i < images.length; i++) {
                images[i] = Image.createImage("/" + fileName + "_" + i + ".png");
            }
        } catch (Exception e) {
            images = null;
        }
        try {
            byte[] byteArray = ResourceStore.readResource("/" + fileName + ".MSH");
            ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
            DataInputStream dis = new DataInputStream(bais);

            // Each vertex is three signed shorts, presumably x, y and z.
            int len = dis.readByte() & 255;
            model.vertices = new short[len][3];
            for (int j = 0; j < model.vertices.length; j++) {
                for (int k = 0; k < model.vertices[j].length; k++) {
                    model.vertices[j][k] = dis.readShort();
                }
            }
            model.flags = new int[dis.readByte() & 255];
            for (int j = 0; j < model.flags.length; j++) {
                model.flags[j] = dis.readInt();
            }

            len = dis.readByte() & 255;
            model.quads = new short[len][4];
            for (int j = 0; j < model.quads.length; j++) {
                for (int k = 0; k < model.quads[j].length; k++) {
                    // Indices are read unsigned, so values 0 to 255 can address a full 255-vertex
                    // list.
                    model.quads[j][k] = (short) (dis.readByte() & 255);
                }
            }

            len = dis.readByte() & 255;
            model.triangles = new short[len][3];
            for (int j = 0; j < model.triangles.length; j++) {
                for (int k = 0; k < model.triangles[j].length; k++) {
                    model.triangles[j][k] = (short) (dis.readByte() & 255);
                }
            }

            // read bones
            len = dis.readByte() & 255;
            model.boneIds = new short[len];
            for (int j = 0; j < len; j++) {
                model.boneIds[j] = (short) (dis.readByte() & 255);
            }

            // Width and height are read as signed shorts after all index lists.
            model.width = dis.readShort();
            model.height = dis.readShort();

            for (int i = 0; i < model.vertices.length; i++) {
                // Shifting x by half the width centres the mesh horizontally, e.g. width 40 moves
                // x=20 to 0.
                model.vertices[i][0] -= model.width / 2;
            }
            if (model.height > 200) {
                System.out.println("###################################");
                System.out.println("       erroo    !!!! " + fileName);
                System.out.println("###################################");
            }

            // Each edge is a pair of unsigned byte indices.
            int l = dis.readByte() & 255;
            model.edges = new int[l][2];
            for (int j = 0; j < l; j++) {
                model.edges[j][0] = dis.readByte() & 255;
                model.edges[j][1] = dis.readByte() & 255;
            }

            dis.close();

        } catch (Exception e) {
            System.out.println("load  " + fileName + "erro  !!!");
            e.printStackTrace();
        }
    }
}
