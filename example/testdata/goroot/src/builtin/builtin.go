// Package builtin declares the predeclared identifiers of the Go language, as the language
// specification lists them, so that tools can resolve them (a small stand-in GOROOT for the example).
package builtin

type bool bool

const (
	true  = 0 == 0
	false = 0 != 0
)

type uint8 uint8
type uint16 uint16
type uint32 uint32
type uint64 uint64
type int8 int8
type int16 int16
type int32 int32
type int64 int64
type float32 float32
type float64 float64
type complex64 complex64
type complex128 complex128
type string string
type int int
type uint uint
type uintptr uintptr
type byte = uint8
type rune = int32
type any = interface{}
type comparable interface{ comparable }

const iota = 0

var nil Type

type Type int
type Type1 int
type IntegerType int
type FloatType float32
type ComplexType complex64

type error interface {
	Error() string
}

func append(slice []Type, elems ...Type) []Type
func copy(dst, src []Type) int
func delete(m map[Type]Type1, key Type)
func len(v Type) int
func cap(v Type) int
func make(t Type, size ...IntegerType) Type
func max(x Type, y ...Type) Type
func min(x Type, y ...Type) Type
func new(Type) *Type
func complex(r, i FloatType) ComplexType
func real(c ComplexType) FloatType
func imag(c ComplexType) FloatType
func clear[T ~[]Type | ~map[Type]Type1](t T)
func close(c chan<- Type)
func panic(v any)
func recover() any
func print(args ...Type)
func println(args ...Type)
