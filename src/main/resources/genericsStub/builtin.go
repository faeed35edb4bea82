// Package builtin lists the identifiers that every Go package sees without importing anything:
// the predeclared types, constants, the zero value nil and the built-in functions (the universe
// scope of the Go specification). The file is read to resolve and document those names; it is
// not a package that can be imported or compiled.
package builtin

// bool is the boolean type, with the two values true and false.
type bool bool

// The untyped boolean constants.
const (
	true  = 0 == 0
	false = 0 != 0
)

// uint8 holds unsigned 8-bit integers, 0 through 255.
type uint8 uint8

// uint16 holds unsigned 16-bit integers, 0 through 65535.
type uint16 uint16

// uint32 holds unsigned 32-bit integers, 0 through 4294967295.
type uint32 uint32

// uint64 holds unsigned 64-bit integers, 0 through 18446744073709551615.
type uint64 uint64

// int8 holds signed 8-bit integers, -128 through 127.
type int8 int8

// int16 holds signed 16-bit integers, -32768 through 32767.
type int16 int16

// int32 holds signed 32-bit integers, -2147483648 through 2147483647.
type int32 int32

// int64 holds signed 64-bit integers, -9223372036854775808 through 9223372036854775807.
type int64 int64

// float32 holds IEEE 754 32-bit floating-point numbers.
type float32 float32

// float64 holds IEEE 754 64-bit floating-point numbers.
type float64 float64

// complex64 holds complex numbers with float32 real and imaginary parts.
type complex64 complex64

// complex128 holds complex numbers with float64 real and imaginary parts.
type complex128 complex128

// string holds sequences of bytes, usually UTF-8 text. Strings are immutable.
type string string

// int is a signed integer type of at least 32 bits; its size depends on the platform.
type int int

// uint is an unsigned integer type of the same size as int.
type uint uint

// uintptr is an unsigned integer type large enough to hold any pointer value.
type uintptr uintptr

// byte is another name for uint8.
type byte = uint8

// rune is another name for int32; it holds a Unicode code point.
type rune = int32

// any is another name for the empty interface, satisfied by every type.
type any = interface{}

// comparable is the constraint satisfied by every type whose values can be compared with == and
// !=. It can only be used as a type parameter constraint.
type comparable interface{ comparable }

// iota numbers the specs of a const declaration: 0 in the first spec, one more in each next one.
const iota = 0 // untyped int

// nil is the zero value of pointer, channel, function, interface, map and slice types.
var nil Type

// Type stands for any Go type in the signatures below (documentation only).
type Type int

// Type1 stands for any Go type, possibly different from Type (documentation only).
type Type1 int

// IntegerType stands for any integer type (documentation only).
type IntegerType int

// FloatType stands for float32 or float64 (documentation only).
type FloatType float32

// ComplexType stands for complex64 or complex128 (documentation only).
type ComplexType complex64

// append adds elements to the end of a slice and returns the resulting slice, which is a new
// array when the capacity of the old one is exceeded.
func append(slice []Type, elems ...Type) []Type

// copy copies elements from src into dst and returns how many were copied, the smaller of the two
// lengths. A string may be copied into a []byte.
func copy(dst, src []Type) int

// delete removes the element with the key from the map; nothing happens when there is none.
func delete(m map[Type]Type1, key Type)

// len gives the length of a string, array, pointer to array, slice, map or channel.
func len(v Type) int

// cap gives the capacity of an array, pointer to array, slice or channel.
func cap(v Type) int

// make allocates and initializes a slice, map or channel of type t, with the given length (and
// capacity) or size.
func make(t Type, size ...IntegerType) Type

// max gives the largest of its arguments, which must have an ordered type.
func max(x Type, y ...Type) Type

// min gives the smallest of its arguments, which must have an ordered type.
func min(x Type, y ...Type) Type

// new allocates a zero value of the type and returns a pointer to it.
func new(Type) *Type

// complex builds a complex value from a real and an imaginary part of the same float type.
func complex(r, i FloatType) ComplexType

// real gives the real part of a complex value.
func real(c ComplexType) FloatType

// imag gives the imaginary part of a complex value.
func imag(c ComplexType) FloatType

// clear deletes every entry of a map, or sets every element of a slice to its zero value.
func clear(t Type)

// close closes a channel that will not be sent on anymore.
func close(c chan<- Type)

// panic stops the normal execution of the current goroutine and starts panicking with the value.
func panic(v any)

// recover, called in a deferred function, stops a panic and gives its value; otherwise nil.
func recover() any

// print writes its arguments to standard error, for bootstrapping and debugging.
func print(args ...Type)

// println writes its arguments to standard error separated by spaces, followed by a newline.
func println(args ...Type)

// error is the interface of error values: nil means no error.
type error interface {
	Error() string
}
