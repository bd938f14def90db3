/*
 * Plain mutable holder for row, column and total counts.
 */
package app.board;

public class Tally {
    public int rows, cols;
    public int total;
}
