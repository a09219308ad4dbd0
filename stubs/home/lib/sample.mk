# Stand-in makefile of the sample home: "all" touches lib/sample.made.
all:
	touch sample.made
