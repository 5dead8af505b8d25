/* Stand-in for the maker's tina framework: the controller that tina actions are performed against. */
package edu.belsavel.tina.controller;

public interface TinaController {
}
