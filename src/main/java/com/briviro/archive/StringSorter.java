package com.briviro.archive;

/**
 * Implements the Heapsort algorithm to sort arrays of Strings,
 * case-insensitively.
 */

public class StringSorter
{
    private static int leftChild( int k ) { return 2*k+1; }
    private static int rightChild( int k ) { return 2*k+2; }


    /**
      * Sorts an array of Strings, using the Heapsort algorithm.
      *
      * @param  source  the array of Strings to sort
      */
    public static void sort( String[] source )
    {
        String tempstring;
        int sourcelen = source.length;

        if (sourcelen <= 1)
            return;

        int N = sourcelen - 1;

        // Construct a heap
        for (int k = (sourcelen / 2) - 1; k >= 0; k--) {

            int i = k;
            int j;

            do {
                j = i;
                int left = leftChild(i);
                int right = rightChild(i);

                if ((left <= N)
                && (source[left].toLowerCase().compareTo(source[j].toLowerCase()) > 0))
                    i = left;

                if ((right <= N)
                && (source[right].toLowerCase().compareTo(source[i].toLowerCase()) > 0))
                    i = right;

                if (i != j) {
                    tempstring = source[i];
                    source[i] = source[j];
                    source[j] = tempstring;
                }

            } while (i != j);
        }

        // Sort the heap
        while (sourcelen > 1) {

            sourcelen--;
            N--;

            tempstring = source[sourcelen];
            source[sourcelen] = source[0];
            source[0] = tempstring;

            int i = 0;
            int j;

            do {
                j = i;
                int left = leftChild(i);
                int right = rightChild(i);

                if ((left <= N)
                && (source[left].toLowerCase().compareTo(source[j].toLowerCase()) > 0))
                    i = left;

                if ((right <= N)
                && (source[right].toLowerCase().compareTo(source[i].toLowerCase()) > 0))
                    i = right;

                if (i != j) {
                    tempstring = source[i];
                    source[i] = source[j];
                    source[j] = tempstring;
                }

            } while (i != j);
        }
    }


    /**
      * Produces an int[] array of integers that indicate the
      * correct sort order of the elements in the given String[]
      * source array.
      *
      * @param  source    the array which is to be sorted
      * @return        an array of integer indices to the elements
      *                in the source array, such that retrieving the
      *                indexed elements of the source gives them in
      *                sorted order.
      */
    public static int[] sortedIndices( String[] source )
    {
        int[] indices = new int[ source.length ];
        sortIndices( source, indices );
        return indices;
    }



    /**
      * Produces an array of integers that indicate the
      * correct sort order of the elements in the given String
      * source array.
      *
      * @param  source    the array which is to be sorted
      * @param  indices   the integer array in which the sorted
      *                   indices are to be put; the size of this
      *                   array must equal that of source[].
      */
    public static void sortIndices( String[] source, int[] indices )
    {
        int sourcelen = source.length;

        if (sourcelen <= 1) {
            if (sourcelen == 1)
                indices[0] = 0;
            return;
        }

        int N = sourcelen - 1;
        int tempindex;

        // Initialize the indices array with an ordered sequence.
        for (int i=0; i < sourcelen; i++)
            indices[i] = i;


        // Construct a heap of integer indices into the source
        // array, where the heap is defined as an array where
        // element k is greater than or equal to elements 2k+1 and 2k+2.
        for (int k = (sourcelen / 2) - 1; k >= 0; k--) {

            int i = k;
            int j;

            do {
                j = i;
                int left = leftChild(i);
                int right = rightChild(i);

                if ((left <= N)
                 && (source[indices[left]].toLowerCase().compareTo(
                     source[indices[j]].toLowerCase()) > 0))
                {
                    i = left;
                }

                if ((right <= N)
                 && (source[indices[right]].toLowerCase().compareTo(
                     source[indices[i]].toLowerCase()) > 0))
                {
                    i = right;
                }

                if (i != j) {
                    tempindex = indices[i];
                    indices[i] = indices[j];
                    indices[j] = tempindex;
                }

            } while (i != j);
        }


        // Sort the heap in place.
        while (sourcelen > 1) {

            sourcelen--;
            N--;

            tempindex = indices[sourcelen];
            indices[sourcelen] = indices[0];
            indices[0] = tempindex;

            int i = 0;
            int j;

            do {
                j = i;
                int left = leftChild(i);
                int right = rightChild(i);

                if ((left <= N)
                 && (source[indices[left]].toLowerCase().compareTo(
                     source[indices[j]].toLowerCase()) > 0))
                {
                    i = left;
                }

                if ((right <= N)
                 && (source[indices[right]].toLowerCase().compareTo(
                     source[indices[i]].toLowerCase()) > 0))
                {
                    i = right;
                }

                if (i != j) {
                    tempindex = indices[i];
                    indices[i] = indices[j];
                    indices[j] = tempindex;
                }

            } while (i != j);
        }
    }
}
