/*
 * Parses a comma-separated list of numbers and ranges into Integers, kept in the given order, and
 * toString writes them back with consecutive runs folded into ranges. If any part fails to parse,
 * the list is emptied and the raw text is kept, so isEmpty and toString then reflect that text
 * instead of numbers.
 */
package base;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of page numbers, read from and written as numbers and ranges, e.g. "1-4,7,9-10". Text
 * that does not parse is kept and given back by toString as it came.
 */
public class ANnumList extends ArrayList<Integer> implements Serializable {

    private String unparsed = null;

    public ANnumList() {
        super();
    }

    public ANnumList(String nums) {
        super();
        if (nums == null) {
            return;
        }
        try {
            for (String part : nums.split(",")) {
                part = part.trim();
                if (part.isEmpty()) {
                    continue;
                }
                // The search starts at index 1 so that a leading minus is a sign: "-3" is the
                // number -3, and "-3-5" is the range -3 to 5.
                int dash = part.indexOf('-', 1);
                if (dash < 0) {
                    add(Integer.parseInt(part));
                } else {
                    int from = Integer.parseInt(part.substring(0, dash).trim());
                    int to = Integer.parseInt(part.substring(dash + 1).trim());
                    // A range whose start is above its end, such as "5-2", adds nothing;
                    // duplicates and order are kept as given.
                    for (int i = from; i <= to; i++) {
                        add(i);
                    }
                }
            }
        } catch (NumberFormatException e) {
            clear();
            unparsed = nums;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && (unparsed == null || unparsed.isEmpty());
    }

    /** The numbers with runs of consecutive ones written as ranges: 1,2,3,4,7 gives "1-4,7". */
    @Override
    public String toString() {
        if (unparsed != null) {
            return unparsed;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < size()) {
            int j = i;
            // Extends j over the run in which each value is one more than the one before: [3,5,6]
            // gives "3,5-6", while the unsorted [5,4] stays "5,4".
            while (j + 1 < size() && get(j + 1) == get(j) + 1) {
                j++;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(get(i));
            if (j > i) {
                sb.append('-').append(get(j));
            }
            i = j + 1;
        }
        return sb.toString();
    }
}
