// The predeclared identifiers of Go (a stub for the tests).
package builtin

type bool bool
