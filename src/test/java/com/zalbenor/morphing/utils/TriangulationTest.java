/*
 * Checks that a triangulation of a 40x30 rectangle, grown by inserting points, covers every pixel,
 * and that lookup picks the right triangle on edge lines.
 */
package com.zalbenor.morphing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TriangulationTest {

    @Test
    public void afterInsertingPointsEveryPixelLiesInATriangle() {
        Triangulation tri = new Triangulation(new Triangulation.Vertex(0, 0, 0), new Triangulation.Vertex(40, 0, 1),
                new Triangulation.Vertex(40, 30, 2), new Triangulation.Vertex(0, 30, 3));
        int[][] points = {{10, 10}, {30, 8}, {21, 22}, {5, 25}, {35, 27}, {18, 3}};
        for (int i = 0; i < points.length; i++) {
            tri.insertPoint(points[i][0], points[i][1], i + 4);
        }

        // Four corners and six interior points give 2 + 2 * 6 = 14 triangles, as for any
        // triangulation of a rectangle with interior points.
        assertEquals(2 + 2 * points.length, tri.getTriangles().size());
        for (int y = 0; y <= 30; y++) {
            for (int x = 0; x <= 40; x++) {
                assertNotNull("pixel " + x + "," + y, tri.findTriangle(x, y));
            }
        }
        // Index 9 is the sixth inserted point, (18, 3), since indices continue from 4.
        assertEquals(9, tri.getVertex(9).index);
    }

    @Test
    public void aPointOnTheLineOfAnEdgeButPastItsEndLiesInTheOtherTriangle() {
        Triangulation tri = new Triangulation(new Triangulation.Vertex(0, 0, 0), new Triangulation.Vertex(20, 30, 1),
                new Triangulation.Vertex(40, 30, 2), new Triangulation.Vertex(0, 30, 3));

        // (20, 30) lies on the line from (0, 30) to (40, 30), so (10, 30) is on an edge's line but
        // past its end.
        assertSame(tri.getTriangles().get(1), tri.findTriangle(10, 30));
        assertSame(tri.getTriangles().get(0), tri.findTriangle(30, 29));
    }
}
