// Stand-in for the village of the health simulation that Patient belongs to: Patient only stores it.
class Village {
}
