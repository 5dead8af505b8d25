/* Stand-in for the maker's planner library: the host's guide star service (the planner asks it nothing). */
package edu.belsavel.libmpt.providers;

public interface GuideStarService {
}
