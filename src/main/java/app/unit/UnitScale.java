package app.unit;

/**
 * Something that has a pixel density and a font scale.
 */
public interface UnitScale {
}
