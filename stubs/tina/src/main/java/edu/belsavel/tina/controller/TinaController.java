/* Stand-in for the maker's tina framework: the controller that tina actions are performed against. */
package edu.belsavel.tina.controller;

/**
 * What a TinaAction receives when it runs. The stand-in's actions act on their documents
 * directly, so it carries nothing but the type.
 */
public interface TinaController {
}
