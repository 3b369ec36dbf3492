/*
 * Fills a dimension by calling a generator until it returns null; the generator adds the items
 * itself.
 */
package klaim.cube.loaders;

import klaim.cube.Cube;
import klaim.cube.Dimension;

public class GeneratorLoader implements DimensionLoader {

    public interface Generator {
        /**
         * @return null в случае окончания
         */
        Dimension.Item next(Cube cube, Dimension dimension);
    }

    Generator generator;

    public GeneratorLoader(Generator generator) {
        this.generator = generator;
    }

    @Override
    public void generate(Cube cube, Dimension dimension) {
        while (true) {
            if(generator.next(cube,dimension)==null) break;
        }
    }


    /**
     * Adds flat items captioned from through to-1 in decimal, e.g. (1, 4) gives "1", "2", "3";
     * current is never reset, so a second pass adds nothing.
     */
    public static class RangeGenerator implements  Generator {
        int from,to,current;

        public RangeGenerator(int from, int to) {
            this.from = from;
            this.to = to;
            current = from;
        }

        @Override
        public Dimension.Item next(Cube cube, Dimension dimension) {
            Dimension.Item result = null;
            if(current<to) {
                result = dimension.addFlatItem(""+current);
                current++;
            }
            return result;
        }
    }


}
