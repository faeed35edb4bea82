// Package goversion holds the minor version of the Go toolchain (a small stand-in GOROOT for the example).
package goversion

const Version = 22
