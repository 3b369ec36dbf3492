/*
 * One-method contract: generate fills the given dimension, with the cube passed alongside.
 */
package klaim.cube.loaders;

import klaim.cube.Cube;
import klaim.cube.Dimension;

/**
 * Заполняет измерение элементами
 */
public interface DimensionLoader {

    void generate(Cube cube, Dimension dimension);

}
