/*
 * Runs the mask shape operations (square erode and dilate, largest connected block, and hole
 * filling) on tiny masks and checks voxel counts and chosen voxels afterwards. Masks are built
 * from sizes or from pictures of '#' and '.', and voxels are indexed as x + width * (y + height *
 * z). Any non-zero value counts as set, and set writes 255. Erode and dilate are tried on both
 * byte and unsigned short buffers.
 */
package shiva.editworkspace.maskpaint;

import static org.junit.Assert.assertEquals;

import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.util.Hashtable;

import org.junit.Test;

import shiva.volume.VolumeBuffer;
import shiva.volume.VolumeInfo;

/**
 * The shape operations on small hand-made masks, including the four mended slips.
 */
public class MaskAlgorithmsTest {

    static VolumeBuffer mask(int x, int y, int z, boolean ushort) {
        VolumeInfo info = new VolumeInfo();
        // Unit steps, a zero start and a fourth dimension of 1.
        info.dimSize = new int[] {x, y, z, 1};
        info.stepSize = new double[] {1, 1, 1, 1};
        info.startPos = new double[4];
        return new VolumeBuffer(ushort ? new DataBufferUShort(x * y * z) : new DataBufferByte(x * y * z),
                info, new Hashtable());
    }

    static void set(VolumeBuffer vb, int x, int y, int z) {
        int[] d = vb.getDimSize();
        // For example, (3,3,1) in a 5 x 5 x 5 mask is 3 + 5 * (3 + 5 * 1) = 43.
        vb.getDataBuffer().setElem(x + d[0] * (y + d[1] * z), 255);
    }

    static boolean get(VolumeBuffer vb, int x, int y, int z) {
        int[] d = vb.getDimSize();
        return vb.getDataBuffer().getElem(x + d[0] * (y + d[1] * z)) != 0;
    }

    static int count(VolumeBuffer vb) {
        int n = 0;
        for (int i = 0; i < vb.getDataBuffer().getSize(); i++)
            if (vb.getDataBuffer().getElem(i) != 0) n++;
        return n;
    }

    /** planes of rows of '#' (set) and '.' */
    static VolumeBuffer volume(String[]... planes) {
        // Width comes from the first row, height from the rows in the first plane, and depth from
        // the number of planes; every plane must have that same shape.
        VolumeBuffer vb = mask(planes[0][0].length(), planes[0].length, planes.length, false);
        for (int z = 0; z < planes.length; z++)
            for (int y = 0; y < planes[z].length; y++)
                for (int x = 0; x < planes[z][y].length(); x++)
                    if (planes[z][y].charAt(x) == '#') set(vb, x, y, z);
        return vb;
    }

    static VolumeBuffer plane(String... rows) {
        return volume(rows);
    }

    static VolumeBuffer cube(int n, boolean ushort) {
        VolumeBuffer vb = mask(n, n, n, ushort);
        for (int i = 0; i < n * n * n; i++) vb.getDataBuffer().setElem(i, 255);
        return vb;
    }

    @Test
    public void squareErodeKeepsTheInteriorOfAFullCube() {
        for (boolean ushort : new boolean[] {false, true}) {
            VolumeBuffer vb = cube(5, ushort);
            AlgorithmErodeDilate.squareErode(vb);
            // Every face voxel of the 5 x 5 x 5 cube has a neighbour outside the volume, so only
            // the 3 x 3 x 3 interior, 27 voxels, survives.
            assertEquals(27, count(vb));
            assertEquals(true, get(vb, 1, 1, 1) && get(vb, 3, 3, 3));
        }
    }

    @Test
    public void squareErodeNeedsAll26Neighbours() {
        VolumeBuffer vb = cube(5, false);
        vb.getDataBuffer().setElem(3 + 5 * (3 + 5 * 1), 0); // hole at (3,3,1): a corner neighbour of (2,2,2)
        AlgorithmErodeDilate.squareErode(vb);
        // (1,1,3) is two planes away from the hole, so it keeps all of its neighbours and
        // survives.
        assertEquals(false, get(vb, 2, 2, 2));
        assertEquals(true, get(vb, 1, 1, 3));
    }

    @Test
    public void squareDilateGrowsOneVoxelTo27() {
        for (boolean ushort : new boolean[] {false, true}) {
            VolumeBuffer vb = mask(5, 5, 5, ushort);
            set(vb, 2, 2, 2);
            AlgorithmErodeDilate.squareDilate(vb);
            // One voxel grows by all 26 neighbours into a 3 x 3 x 3 block of 27.
            assertEquals(27, count(vb));
            assertEquals(true, get(vb, 3, 2, 2) && get(vb, 1, 3, 2) && get(vb, 2, 3, 2) && get(vb, 3, 3, 2));
        }
    }

    @Test
    public void largestBlockKeepsTheBiggestComponent() {
        // The upper block (0,0), (1,0) and (0,1) touches the lower block of 4 only diagonally, at
        // (0,1) and (1,2). Keeping just 4 voxels shows that diagonal contact does not join blocks.
        VolumeBuffer vb = plane("##", "#.", ".#", "##", "#.");
        AlgorithmLargestBlock.selectLargestBlock(vb);
        assertEquals(4, count(vb));
        assertEquals(true, get(vb, 1, 2, 0) && get(vb, 0, 3, 0) && get(vb, 1, 3, 0) && get(vb, 0, 4, 0));
    }

    @Test
    public void largestBlockJoinsRunsMergedThroughEarlierSets() {
        // The 11 set voxels form one face-connected block of 10: the left column, the bottom run x
        // 0..3 and the right pair reached through (3,1). (2,0) touches none of them, so it is
        // dropped.
        VolumeBuffer vb = plane("#.#.#", "##.##", "####.");
        AlgorithmLargestBlock.selectLargestBlock(vb);
        assertEquals(10, count(vb));
        assertEquals(false, get(vb, 2, 0, 0));
    }

    /** 10x6x3: solid first and last planes, middle plane solid except a pocket */
    static VolumeBuffer pocket(int openRow) {
        // The pocket is x 4..5, y 1..4 in the middle plane. The opening adds the same two columns
        // at row 0 or row 5, on the volume's edge.
        VolumeBuffer vb = mask(10, 6, 3, false);
        for (int z = 0; z < 3; z++)
            for (int y = 0; y < 6; y++)
                for (int x = 0; x < 10; x++) {
                    boolean inPocket = z == 1 && x >= 4 && x <= 5 && y >= 1 && y <= 4;
                    boolean opening = z == 1 && x >= 4 && x <= 5 && y == openRow;
                    if (!inPocket && !opening) set(vb, x, y, z);
                }
        return vb;
    }

    @Test
    public void fillHoleLeavesAPocketOpenTowardTheFirstOrLastRow() {
        for (int openRow : new int[] {0, 5}) {
            VolumeBuffer open = pocket(openRow);
            int before = count(open);
            AlgorithmFillHole.fill(open);
            // Through the opening the pocket's background reaches the border, so nothing is
            // filled.
            assertEquals("pocket open at row " + openRow, before, count(open));
        }
    }

    @Test
    public void fillHoleKeepsAPocketOpenTowardTheLastPlane() {
        // Full 5 x 5 x 3 except (2,2) in planes 1 and 2. Plane 2 is the last plane, so the hole
        // opens onto the edge and 75 - 2 = 73 voxels stay set.
        VolumeBuffer vb = mask(5, 5, 3, false);
        for (int z = 0; z < 3; z++)
            for (int y = 0; y < 5; y++)
                for (int x = 0; x < 5; x++)
                    if (!(x == 2 && y == 2 && z >= 1)) set(vb, x, y, z);
        AlgorithmFillHole.fill(vb);
        assertEquals(false, get(vb, 2, 2, 1));
        assertEquals(73, count(vb));
    }

    @Test
    public void fillHoleJoinsBackgroundMergedThroughEarlierSets() {
        VolumeBuffer vb = volume(new String[] {".###.", "###..", ".##.#", ".####", "#####"},
                new String[] {"..###", ".#.#.", "#..##", "#.##.", "#####"},
                new String[] {".#.##", ".####", "####.", "..#.#", "#####"});
        AlgorithmFillHole.fill(vb);
        // every background voxel reaches the border, so nothing is filled
        assertEquals(false, get(vb, 2, 1, 1));
        assertEquals(false, get(vb, 2, 2, 1));
    }
}
