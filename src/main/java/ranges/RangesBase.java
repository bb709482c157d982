package ranges;

/**
 * Base of the range helper classes; it has no members of its own.
 */
abstract class RangesBase {
}
